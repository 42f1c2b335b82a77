package net.cynelin.pagetoflip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The My Documents table: a list of rows made by {@link MyDocumentsTableAdapter}.
 */
public class MyDocumentsTable extends ListView
{
	/**
	 * The (Context, AttributeSet) constructor lets a layout inflate this view.
	 */
	public MyDocumentsTable(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
