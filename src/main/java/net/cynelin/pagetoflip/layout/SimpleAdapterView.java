package net.cynelin.pagetoflip.layout;

import android.widget.BaseAdapter;

/** A view that shows the items of a BaseAdapter. */
public interface SimpleAdapterView {
	/**
	 * Gives the view the adapter whose items it shows.
	 */
	void setAdapter(BaseAdapter adapter);
}
