/*
 * Drives the bookcase menu: createMenu builds a MenuAnimator whose show, create and click
 * callbacks forward to shouldShow, createItem and handleOnClick, so a subclass picks which ids
 * appear and what a tap does. startFragment swaps fragments in the activity's container, and the
 * first fragment is chosen by the subclass.
 */
package net.cynelin.pagetoflip.menu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import net.cynelin.pagetoflip.R;

/**
 * Base of the bookcase menu handler: builds the menu from R.array.browser_menu_items and shows
 * fragments in the activity's R.id.fragment_container.
 */
public abstract class AbstractBrowserMenuItemHandler {

    private final FragmentActivity mActivity;

    public AbstractBrowserMenuItemHandler(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public void createMenu(ViewGroup menuView) {
        // The animator is not kept, so the menu is built once here; refresh clears the view and
        // inflates one item for each id shouldShow accepts.
        new MenuAnimator(menuView, R.array.browser_menu_items) {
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
        }.refresh();
    }

    /**
     * Default shows only icon and title; a subclass can override it to set more, such as the
     * counter.
     */
    protected void createItem(CustomMenuItem customMenuItem, int id, int imgResId, String title) {
        customMenuItem.setItem(imgResId, title);
    }

    protected abstract boolean shouldShow(int id);

    public abstract void handleOnClick(int id);

    public abstract void startFirstFragment();

    public void startFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag);
        // With addToBackStack, Back undoes the replacement; without it Back does not bring the
        // previous fragment back.
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit schedules the transaction; the fragment appears once the fragment manager runs
        // it.
        transaction.commit();
    }
}
