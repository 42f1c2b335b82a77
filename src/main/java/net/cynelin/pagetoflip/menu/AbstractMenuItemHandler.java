/*
 * Base of the viewer's menu handler. The constructor only stores the ChangeSideListener; attach
 * must run before getActivity or startFragment, since it sets the context and builds the
 * MenuAnimator whose show, create and click callbacks forward to shouldShow, createItem and
 * handleOnClick. The animator is kept in mMenuAnimator so subclasses can rebuild the menu later.
 * startFragment swaps fragments in the viewer's overlay container.
 */
package net.cynelin.pagetoflip.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import net.cynelin.pagecurl.ChangeSideListener;
import net.cynelin.pagetoflip.R;

/**
 * Base of the viewer's menu handler: builds the menu from R.array.menu_items, turns pages through
 * the ChangeSideListener and shows fragments in the viewer's overlay container.
 */
public abstract class AbstractMenuItemHandler {

    /**
     * Null until attach; holds the activity given there, which getActivity casts back.
     */
    protected Context mContext;
    /**
     * Kept after attach so subclasses can call refresh to rebuild the items.
     */
    protected MenuAnimator mMenuAnimator;
    private final ChangeSideListener mListener;

    public AbstractMenuItemHandler(ChangeSideListener listener, Bundle arguments) {
        mListener = listener;
    }

    /**
     * Attaches the handler to the viewer and fills its menu view.
     */
    public void attach(FragmentActivity activity, ViewGroup menuView) {
        mContext = activity;
        mMenuAnimator = new MenuAnimator(menuView, R.array.menu_items) {
            @Override
            boolean show(int id) {
                return shouldShow(id);
            }

            @Override
            void create(CustomMenuItem item, int id, int imgResId, String title) {
                createItem(item, id, imgResId, title);
            }

            @Override
            void click(int id) {
                handleOnClick(id);
            }
        };
        // Builds the items at once; a second attach makes a new animator for the new menu view.
        mMenuAnimator.refresh();
    }

    public FragmentActivity getActivity() {
        // The cast holds because attach only takes a FragmentActivity; before attach this returns
        // null.
        return (FragmentActivity) mContext;
    }

    public ChangeSideListener getListener() {
        return mListener;
    }

    protected void createItem(CustomMenuItem customMenuItem, int id, int imgResId, String title) {
        customMenuItem.setItem(imgResId, title);
    }

    protected abstract boolean shouldShow(int id);

    public abstract void handleOnClick(int id);

    public void startFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.overlay_container, fragment, tag);
        // With addToBackStack, Back removes the overlay fragment again; commit schedules the
        // transaction rather than running it at once.
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
