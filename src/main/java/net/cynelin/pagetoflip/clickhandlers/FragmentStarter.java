/*
 * Lets a caller ask its host to show a fragment, optionally on the back stack.
 */
package net.cynelin.pagetoflip.clickhandlers;

import android.support.v4.app.Fragment;

public interface FragmentStarter {
    void startFragment(Fragment f, boolean addToBackStack);
}
