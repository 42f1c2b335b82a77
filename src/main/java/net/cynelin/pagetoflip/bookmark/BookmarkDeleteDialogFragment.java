/*
 * Builds a yes/no alert that names the bookmarked page and its document. Yes deletes the bookmark;
 * No only dismisses the dialog.
 */
package net.cynelin.pagetoflip.bookmark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.cynelin.pagetoflip.R;

/**
 * Asks before deleting the bookmark given as argument {@link Bookmark#KEY}.
 */
public class BookmarkDeleteDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold a Bookmark under Bookmark.KEY, because the message below reads
        // its fields directly.
        final Bookmark bookmark = getArguments().getParcelable(Bookmark.KEY);
        // pageNumber is zero-based, so page index 4 is shown as page 5 in the message.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.mydocs_bookmark_delete_message, bookmark.pageNumber + 1, bookmark.document.getTitle()))
                .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity() is read at click time, so the deletion uses the activity
                        // the dialog is attached to at that moment.
                        bookmark.delete(getActivity());
                    }
                })
                .setNegativeButton(R.string.common_no, null)
                .create();
    }
}
