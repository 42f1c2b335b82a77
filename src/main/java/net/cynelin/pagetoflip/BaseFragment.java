package net.cynelin.pagetoflip;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import net.cynelin.pagetoflip.clickhandlers.FragmentStarter;

/**
 * Base of the bookcase screens: starts fragments in the activity's content container and gets
 * the first say on a back press.
 */
public class BaseFragment extends Fragment implements FragmentStarter {

    /**
     * Starts the fragment with no tag.
     */
    public void startFragment(Fragment fragment, boolean addToBackStack) {
        startFragment(fragment, addToBackStack, null);
    }

    /** Replaces the content of R.id.fragment_container with the fragment under the tag. */
    public void startFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The same tag names the back stack entry, so it can be popped by that name.
        transaction.replace(R.id.fragment_container, fragment, tag);
        if (addToBackStack) transaction.addToBackStack(tag);
        // Allowing state loss keeps a start after onSaveInstanceState from throwing, but the
        // transaction may then be lost.
        transaction.commitAllowingStateLoss();
    }

    /** @return true if the fragment handled the back press itself. */
    public boolean onBackPressed() {
        // By default the press is not handled and the activity goes on.
        return false;
    }
}
