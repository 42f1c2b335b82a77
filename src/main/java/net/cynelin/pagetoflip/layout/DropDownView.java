package net.cynelin.pagetoflip.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner-like view: shows the chosen item; a tap offers all items in a dialog, and picking
 * another one tells the {@link ItemChangeListener}.
 */
public class DropDownView extends FrameLayout implements View.OnClickListener, DialogInterface.OnClickListener
{
	private Adapter mAdapter;
	private int mPosition;
	private ItemChangeListener mItemChangeListener;

	public DropDownView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setAdapter(Adapter adapter)
	{
		mAdapter = adapter;
		// A new adapter always starts at its first item.
		mPosition = 0;
		showSelection();
	}

	public void setItemChangeListener(ItemChangeListener itemChangeListener)
	{
		mItemChangeListener = itemChangeListener;
	}

	private void showSelection()
	{
		removeAllViews();
		// An empty adapter, or one with fewer items than the position, shows nothing.
		if (mAdapter.getCount() > mPosition)
			addView(mAdapter.getView(mPosition, null, this));
	}

	@Override
	public void onClick(View v)
	{
		// Before setAdapter a tap does nothing.
		if (mAdapter != null)
			new AlertDialog.Builder(getContext()).setAdapter(mAdapter, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// Picking the item already shown neither rebuilds the view nor tells the listener.
		if (which == mPosition)
			return;
		mPosition = which;
		showSelection();
		if (mItemChangeListener != null)
			mItemChangeListener.onItemChange(mAdapter.getItem(which));
	}

	public interface ItemChangeListener
	{
		void onItemChange(Object item);
	}

	/**
	 * Items shown by their toString() in the text view of the given layout.
	 */
	public static class Adapter extends ArrayAdapter<Object>
	{
		public Adapter(Context context, int layout, int textViewId, List<?> objects)
		{
			// The list is copied, so later changes to objects do not reach the adapter.
			super(context, layout, textViewId, new ArrayList<Object>(objects));
		}
	}
}
