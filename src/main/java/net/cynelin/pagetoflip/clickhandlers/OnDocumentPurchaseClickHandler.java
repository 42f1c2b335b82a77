package net.cynelin.pagetoflip.clickhandlers;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import net.cynelin.billing.utils.IabHelper;
import net.cynelin.pagecurl.ActivityProvider;
import net.cynelin.pagetoflip.R;
import net.cynelin.pagetoflip.content.Document;

/**
 * Asks the billing service about the document's product; while it is unpaid the document stays
 * closed and the user is told so.
 */
public class OnDocumentPurchaseClickHandler implements View.OnClickListener {
    private final Context mContext;
    private final Document mDocument;

    public OnDocumentPurchaseClickHandler(Context context, DialogFragmentStarter dialogFragmentStarter, Document document, ActivityProvider activityProvider) {
        mContext = context;
        mDocument = document;
    }

    @Override
    public void onClick(View v) {
        // Only tells the user; nothing is bought or opened here.
        if (!IabHelper.isPurchased(mContext, mDocument.getProductId()))
            Toast.makeText(mContext, R.string.downloader_update_to_purchase_message, Toast.LENGTH_LONG).show();
    }
}
