/*
 * On each click, creates a new DownloadDialogFragment that carries the document as its argument.
 * It passes that dialog to the dialog starter under the tag "DIALOG_DOWNLOAD".
 */
package net.cynelin.pagetoflip.clickhandlers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import net.cynelin.pagecurl.ActivityProvider;
import net.cynelin.pagetoflip.DownloadDialogFragment;
import net.cynelin.pagetoflip.content.Document;

/** Shows the DownloadDialogFragment for the document. */
public class OnDocumentDownloadClickHandler implements View.OnClickListener {
    private final Context mContext;
    private final DialogFragmentStarter mDialogFragmentStarter;
    private final Document mDocument;

    public OnDocumentDownloadClickHandler(Context context, DialogFragmentStarter dialogFragmentStarter, Document document, ActivityProvider activityProvider) {
        mContext = context;
        mDialogFragmentStarter = dialogFragmentStarter;
        mDocument = document;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        // The document travels to the dialog under this key, so the dialog must read the same key.
        args.putParcelable("DOCUMENT_KEY", mDocument);
        // Fragment.instantiate builds the fragment by class name and attaches args, so the system
        // can recreate it later from the same arguments.
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(mContext, DownloadDialogFragment.class.getName(), args);
        mDialogFragmentStarter.showDialogFragment(dialog, "DIALOG_DOWNLOAD");
    }
}
