/*
 * Asks the user whether to download the document held in the arguments, starting with a
 * placeholder size. It requests the zip's size when the dialog is built and puts the size into the
 * message when the callback arrives. Yes starts the download; No just closes the dialog.
 */
package net.cynelin.pagetoflip;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.format.Formatter;

import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.network.zip.DocumentDownloadManager;
import net.cynelin.pagetoflip.network.zip.DocumentFileSizeTask;

/**
 * Asks whether to download the "DOCUMENT_KEY" document, showing the zip's size once the server
 * tells it, and starts the download on yes.
 */
public class DownloadDialogFragment extends DialogFragment implements DialogInterface.OnClickListener,
        DocumentFileSizeTask.OnFileSizeListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The document comes from the arguments, so it is still there after the dialog is
        // recreated.
        Document document = getArguments().getParcelable("DOCUMENT_KEY");
        String authorisation = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("net.cynelin.pagetoflip.LOGIN", null);
        // The size request is sent each time the dialog is built, and the result arrives in
        // onFileSize.
        document.getFileSize(getActivity(), authorisation, this);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.common_note)
                .setMessage(getString(R.string.browser_download_filesize_confirm_message_s,
                        getString(R.string.browser_download_dialog_size_placeholder)))
                .setPositiveButton(R.string.common_yes, this)
                .setNegativeButton(R.string.common_no, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button has this listener, so any call here means yes.
        Document document = getArguments().getParcelable("DOCUMENT_KEY");
        DocumentDownloadManager.getInstance().download(getActivity(), document);
    }

    /** Shows the size in the message; an unknown size (-1) keeps the placeholder. */
    @Override
    public void onFileSize(int size) {
        AlertDialog dialog = (AlertDialog) getDialog();
        // The answer can arrive after the dialog was dismissed or the fragment detached. A
        // negative size means the size is unknown.
        if (dialog == null || !isAdded() || size < 0) return;
        dialog.setMessage(getString(R.string.browser_download_filesize_confirm_message_s, Formatter.formatFileSize(getActivity(), size)));
    }
}
