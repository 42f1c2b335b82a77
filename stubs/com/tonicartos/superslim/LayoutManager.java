// Stand-in for com.tonicartos.superslim.LayoutManager (SuperSLiM is not on Maven Central);
// the RecyclerView stand-in lays its items out itself.
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class LayoutManager extends RecyclerView.LayoutManager {

	public LayoutManager(Context context) {
	}
}
