// Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7 is not on Maven Central).
// Small but working: every item is created, bound and laid out in order in a vertical list; no recycling.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {

	private Adapter mAdapter;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Ignored here, and items are always stacked vertically; the real RecyclerView lays out
	 * through its layout manager and shows no items without one.
	 */
	public void setLayoutManager(LayoutManager layoutManager) {
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		adapter.mRecyclerView = this;
		populate();
	}

	@SuppressWarnings("unchecked")
	void populate() {
		removeAllViews();
		for (int i = 0; i < mAdapter.getItemCount(); i++) {
			int type = mAdapter.getItemViewType(i);
			ViewHolder holder = mAdapter.onCreateViewHolder(this, type);
			holder.mItemViewType = type;
			mAdapter.onBindViewHolder(holder, i);
			addView(holder.itemView);
		}
	}

	public static abstract class LayoutManager {
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		RecyclerView mRecyclerView;

		public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			if (mRecyclerView != null)
				mRecyclerView.populate();
		}
	}

	public static abstract class ViewHolder {
		public final View itemView;
		int mItemViewType;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public final int getItemViewType() {
			return mItemViewType;
		}
	}
}
