package net.cynelin.pagetoflip;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.network.zip.DocumentDownloadManager;

/** Asks whether to download the "DOCUMENT_KEY" document and starts the download on yes. */
public class DownloadDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Document document = getArguments().getParcelable("DOCUMENT_KEY");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.common_note)
                .setMessage(getString(R.string.browser_download_filesize_confirm_message_s, document.getTitle()))
                .setPositiveButton(R.string.common_yes, this)
                .setNegativeButton(R.string.common_no, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Document document = getArguments().getParcelable("DOCUMENT_KEY");
        DocumentDownloadManager.getInstance().download(getActivity(), document);
    }
}
