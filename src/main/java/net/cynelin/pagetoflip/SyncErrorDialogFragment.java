/*
 * Shows an error alert with a single OK button.
 */
package net.cynelin.pagetoflip;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/** Tells the user that the publication list could not be synchronised. */
public class SyncErrorDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on OK just closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.common_error)
                .setMessage(R.string.common_sync_error)
                .setPositiveButton(R.string.common_ok, null)
                .create();
    }
}
