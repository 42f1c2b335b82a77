/*
 * Hosts a ViewPager whose pages are grids built by GridViewPageAdapter from a wrapped BaseAdapter,
 * with a row of dot indicators below. The constructor reads four resource references from XML.
 * onSizeChanged resolves them and passes the pager's measured size and grid shape to the page
 * adapter. The adapter reports its page count through onCountPageChanged, which rebuilds the dots,
 * and onPageSelected moves the highlighted dot. Saved state stores the first item of the current
 * page rather than the page number, so restore can work out the page again for the current grid
 * shape.
 */
package net.cynelin.pagetoflip.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.cynelin.pagetoflip.R;

public class GridViewPager extends RelativeLayout implements
		ViewPager.OnPageChangeListener, GridViewPageAdapter.OnCountPageChangedListener,
		SimpleAdapterView {

	private final ViewPager viewpager;
	private final LinearLayout indicatorContainer;
	private final GridViewPageAdapter pageAdapter;
	/**
	 * Index of the highlighted dot, which is also the current page. It starts at 0 and
	 * onCountPageChanged uses it to pick the active dot.
	 */
	int mCurrentActive;
	/**
	 * Page to jump to after a state restore, or -1 when there is none.
	 */
	int mOldActive = -1;
	private int mCols;
	private int mRows;
	/**
	 * These hold resource IDs, not values. They are resolved in onSizeChanged and on restore, so
	 * configuration-specific resources give the grid shape in use.
	 */
	int numColsRef;
	int numRowsRef;
	int verticalSpacingRef;
	int horizontalSpacingRef;

	public GridViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.GridViewPager, 0, 0);
		// getResourceId returns the -1 default when the attribute is absent, which makes the check
		// below throw.
		numColsRef = a.getResourceId(R.styleable.GridViewPager_gvpNumColumns, -1);
		numRowsRef = a.getResourceId(R.styleable.GridViewPager_gvpNumRows, -1);
		verticalSpacingRef = a.getResourceId(R.styleable.GridViewPager_gvpVerticalSpacing, -1);
		horizontalSpacingRef = a.getResourceId(R.styleable.GridViewPager_gvpHorizontalSpacing, -1);
		a.recycle();

		if (numColsRef < 0 || numRowsRef < 0 || verticalSpacingRef < 0
				|| horizontalSpacingRef < 0)
			throw new IllegalArgumentException("references not set");

		// Attaches the layout's views as children of this view, so findViewById can find them
		// next.
		inflate(context, R.layout.grid_view_pager, this);
		indicatorContainer = (LinearLayout) findViewById(R.id.indicatior_container);
		viewpager = (ViewPager) findViewById(R.id.gridViewPager);
		viewpager.setOnPageChangeListener(this);
		pageAdapter = new GridViewPageAdapter(context, this);
		viewpager.setAdapter(pageAdapter);
		mCurrentActive = 0;

		// Layout previews have no adapter, so three sample dots are shown instead.
		if (isInEditMode()) {
			showIndicator(true);
			onCountPageChanged(3);
		}
	}

	public GridViewPager(Context context) {
		this(context, null, 0);
	}

	public GridViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		pageAdapter.setAdapter(adapter);
	}

	public void showIndicator(boolean visible) {
		indicatorContainer.setVisibility(visible ? VISIBLE : GONE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// When there is no dot for the index, such as a single page with no dots at all, nothing
		// changes and mCurrentActive keeps its old value.
		final ImageView iv = (ImageView) indicatorContainer.getChildAt(index);
		if (iv != null) {
			if (mCurrentActive > -1) {
				final ImageView iv_old = (ImageView) indicatorContainer
						.getChildAt(mCurrentActive);
				if (iv_old != null)
					iv_old.setImageResource(R.drawable.indicator_inactive);
			}
			iv.setImageResource(R.drawable.indicator_active);
			mCurrentActive = index;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Grid shape and spacing are read again on every resize and passed with the pager's
		// measured size, so the adapter can recompute cells per page.
		mCols = getResources().getInteger(numColsRef);
		mRows = getResources().getInteger(numRowsRef);
		int verticalSpacing = getResources().getDimensionPixelSize(
				verticalSpacingRef);
		int horizontalSpacing = getResources().getDimensionPixelSize(
				horizontalSpacingRef);
		pageAdapter.setDimensions(viewpager.getMeasuredWidth(),
				viewpager.getMeasuredHeight(), mCols, mRows, verticalSpacing,
				horizontalSpacing);
	}

	@Override
	public void onCountPageChanged(final int countPage) {
		// The dots are rebuilt only when the count differs. With a count of 1 the container stays
		// empty, so a single page shows no dots. For example, a count of 3 with mCurrentActive 1
		// gives inactive, active, inactive.
		if (countPage != indicatorContainer.getChildCount()) {
			indicatorContainer.removeAllViews();
			if (countPage != 1) {
				for (int i = 0; i < countPage; i++) {
					final ImageView iv = (ImageView) LayoutInflater.from(
							getContext()).inflate(R.layout.indicator,
							indicatorContainer, false);
					if (i != mCurrentActive) {
						iv.setImageResource(R.drawable.indicator_inactive);
					} else {
						iv.setImageResource(R.drawable.indicator_active);
					}
					indicatorContainer.addView(iv, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				}
				// mOldActive is set only by state restore; once pages exist again the pager jumps
				// back to the restored page without animating, once.
				if (mOldActive > -1) {
					viewpager.setCurrentItem(mOldActive, false);
					mOldActive = -1;
				}
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("super", super.onSaveInstanceState());
		// For example, 3 columns by 2 rows gives 6 per page, so page 2 is saved as item 12.
		int itemsPerPage = mCols * mRows;
		int currentItem = mCurrentActive * itemsPerPage;
		bundle.putInt("currentItem", currentItem);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		int cols = getResources().getInteger(numColsRef);
		int rows = getResources().getInteger(numRowsRef);
		int currentItem = bundle.getInt("currentItem");
		int itemsPerPage = cols * rows;
		// The page is computed with the current grid shape. Item 12 with 4 by 2 = 8 per page
		// restores to page 1, so the first item seen before stays on screen.
		mOldActive = currentItem / itemsPerPage;
		// If the adapter already has pages, the jump happens now. Otherwise the pending mOldActive
		// is applied by onCountPageChanged once pages exist.
		if (pageAdapter.getCount() > 0) {
			viewpager.setCurrentItem(mOldActive, false);
		}
	}
}
