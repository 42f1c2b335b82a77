package net.cynelin.pagetoflip.menu;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cynelin.pagetoflip.R;

/**
 * Fills a menu view with the items of an array resource (each item an array of id, icon, title)
 * that the handler wants shown, and builds them again on refresh so counters follow.
 */
public abstract class MenuAnimator {

    private final ViewGroup mMenuView;
    private final int mItems;

    MenuAnimator(ViewGroup menuView, int items) {
        mMenuView = menuView;
        mItems = items;
    }

    abstract boolean show(int id);

    abstract void create(CustomMenuItem item, int id, int imgResId, String title);

    abstract void click(int id);

    public void refresh() {
        // Starting from an empty view keeps a refresh from adding the items twice.
        mMenuView.removeAllViews();
        Resources res = mMenuView.getResources();
        LayoutInflater inflater = LayoutInflater.from(mMenuView.getContext());
        TypedArray items = res.obtainTypedArray(mItems);
        for (int i = 0; i < items.length(); i++) {
            // Each entry of the outer array is itself an array: int id at 0, icon resource at 1,
            // title at 2; a missing id or icon reads as 0.
            TypedArray item = res.obtainTypedArray(items.getResourceId(i, 0));
            final int id = item.getInt(0, 0);
            if (show(id)) {
                CustomMenuItem view = (CustomMenuItem) inflater.inflate(R.layout.viewer_menu_item, mMenuView, false);
                // The tag is the menu id, so an item can be found by it.
                view.setTag(id);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // id is captured per item, so each listener reports the id of its own
                        // item.
                        click(id);
                    }
                });
                create(view, id, item.getResourceId(1, 0), item.getString(2));
                mMenuView.addView(view);
            }
            // Every inner array is recycled, including those of items not shown.
            item.recycle();
        }
        items.recycle();
    }
}
