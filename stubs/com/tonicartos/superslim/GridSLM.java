// Stand-in for com.tonicartos.superslim.GridSLM (SuperSLiM is not on Maven Central):
// only the section layout parameters that callers set; they are kept, not acted on.
package com.tonicartos.superslim;

import android.view.ViewGroup;

public class GridSLM {

	public static final int ID = 2;

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public boolean headerStartMarginIsAuto;
		public boolean headerEndMarginIsAuto;
		int mSlm;
		int mColumnWidth;
		int mFirstPosition;

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public void setSlm(int id) {
			mSlm = id;
		}

		public void setColumnWidth(int width) {
			mColumnWidth = width;
		}

		public void setFirstPosition(int position) {
			mFirstPosition = position;
		}
	}
}
