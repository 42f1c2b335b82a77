/*
 * Lays a BaseAdapter's views out as ViewPager pages: each page is a vertical LinearLayout of rows,
 * each row a horizontal LinearLayout of fixed-size cells taken from the adapter in order. The
 * adapter's data observer, setAdapter and setDimensions all go through refresh, which notifies the
 * pager and reports the page count to the listener. Pages are built from scratch in
 * instantiateItem, since POSITION_NONE discards them.
 */
package net.cynelin.pagetoflip.layout;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Splits the cells of a BaseAdapter into pages of cols x rows; rebuilds the pages and reports the
 * page count whenever the adapter's data or the dimensions change.
 */
public class GridViewPageAdapter extends PagerAdapter {

	public interface OnCountPageChangedListener {
		void onCountPageChanged(int countPage);
	}

	private final Context mContext;
	private final OnCountPageChangedListener mListener;
	private BaseAdapter mAdapter;
	private int mWidth, mHeight, mCols, mRows, mVerticalSpacing, mHorizontalSpacing;

	/**
	 * Both a change and an invalidation of the adapter's data trigger the same rebuild and count
	 * report.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}

		@Override
		public void onInvalidated() {
			refresh();
		}
	};

	public GridViewPageAdapter(Context context, OnCountPageChangedListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void setAdapter(BaseAdapter adapter) {
		// Detaching from the old adapter stops its changes from refreshing this pager.
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(mObserver);
		refresh();
	}

	/** Page size in pixels, cells per row and column, and the spacing between cells in pixels. */
	public void setDimensions(int width, int height, int cols, int rows, int verticalSpacing, int horizontalSpacing) {
		mWidth = width;
		mHeight = height;
		mCols = cols;
		mRows = rows;
		mVerticalSpacing = verticalSpacing;
		mHorizontalSpacing = horizontalSpacing;
		refresh();
	}

	private void refresh() {
		notifyDataSetChanged();
		// The listener hears every refresh, even when the page count is unchanged.
		mListener.onCountPageChanged(getCount());
	}

	/** Number of pages; 0 until an adapter and the dimensions are known. */
	@Override
	public int getCount() {
		int perPage = mCols * mRows;
		if (mAdapter == null || perPage <= 0) return 0;
		// Ceiling division: 3 cols x 2 rows with 13 items gives (13 + 5) / 6 = 3 pages, the last
		// holding one cell.
		return (mAdapter.getCount() + perPage - 1) / perPage;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Spacing goes only between cells: 3 cols in 320 px with 10 px spacing give (320 - 20) / 3
		// = 100 px each; max stops negatives.
		int cellWidth = Math.max(0, (mWidth - (mCols - 1) * mHorizontalSpacing) / mCols);
		int cellHeight = Math.max(0, (mHeight - (mRows - 1) * mVerticalSpacing) / mRows);
		LinearLayout page = new LinearLayout(mContext);
		page.setOrientation(LinearLayout.VERTICAL);
		// First adapter index of this page; the loops stop at the adapter's end, so the last page
		// may have fewer rows and a short final row.
		int index = position * mCols * mRows;
		for (int r = 0; r < mRows && index < mAdapter.getCount(); r++) {
			LinearLayout row = new LinearLayout(mContext);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
			// Margins only before the second and later rows, and cells below, matching the spacing
			// subtracted in the size.
			rowParams.topMargin = r > 0 ? mVerticalSpacing : 0;
			page.addView(row, rowParams);
			for (int c = 0; c < mCols && index < mAdapter.getCount(); c++, index++) {
				LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
				cellParams.leftMargin = c > 0 ? mHorizontalSpacing : 0;
				// A null convertView means no view is recycled: the adapter makes a new view for
				// each cell.
				row.addView(mAdapter.getView(index, null, row), cellParams);
			}
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Every page is rebuilt after a change. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
