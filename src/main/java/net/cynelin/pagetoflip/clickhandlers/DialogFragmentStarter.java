/*
 * Lets click handlers ask their host to show a tagged dialog fragment.
 */
package net.cynelin.pagetoflip.clickhandlers;

import android.support.v4.app.DialogFragment;

public interface DialogFragmentStarter {
    void showDialogFragment(DialogFragment dialogFragment, String tag);
}
