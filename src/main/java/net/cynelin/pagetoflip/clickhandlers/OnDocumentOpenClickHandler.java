/*
 * Decides what a click on a document does: buy, download or open. The checks run in that order, so
 * an unpaid document never reaches the download or open branch. Opening builds a ViewerActivity
 * intent from the optional extras plus the document and page. It starts that intent through the
 * activity provider, so the result comes back there.
 */
package net.cynelin.pagetoflip.clickhandlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import net.cynelin.billing.utils.IabHelper;
import net.cynelin.pagecurl.ActivityProvider;
import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.viewer.ViewerActivity;

/**
 * Opens a document in the viewer at a page, with the document id as request code. A document that
 * must be bought goes to the purchase handler; one neither downloaded nor online (no web path)
 * goes to the download handler.
 */
public class OnDocumentOpenClickHandler implements View.OnClickListener {
    private final Context mContext;
    private final Document mDocument;
    private final ActivityProvider mActivityProvider;
    private final OnDocumentPurchaseClickHandler mPurchaseClickHandler;
    private final OnDocumentDownloadClickHandler mDownloadClickHandler;
    /**
     * May be null. When set, it is copied into the intent before the document and page, so those
     * two keys replace any extras with the same names.
     */
    private final Bundle mExtras;
    /**
     * Zero-based page passed to the viewer under "PAGE_KEY".
     */
    private final int mPage;

    public OnDocumentOpenClickHandler(Context context, Document document, ActivityProvider activityProvider,
            OnDocumentPurchaseClickHandler purchaseClickHandler, OnDocumentDownloadClickHandler downloadClickHandler,
            DialogFragmentStarter dialogFragmentStarter, Bundle extras, int page) {
        mContext = context;
        mDocument = document;
        mActivityProvider = activityProvider;
        mPurchaseClickHandler = purchaseClickHandler;
        mDownloadClickHandler = downloadClickHandler;
        mExtras = extras;
        mPage = page;
    }

    @Override
    public void onClick(View v) {
        String productId = mDocument.getProductId();
        // A null or empty product id means the document is free, and the billing check is skipped
        // entirely.
        if (!TextUtils.isEmpty(productId) && !IabHelper.isPurchased(mContext, productId)) {
            mPurchaseClickHandler.onClick(v);
        } else if (!mDocument.isDownloaded() && TextUtils.isEmpty(mDocument.getWebPath())) {
            mDownloadClickHandler.onClick(v);
        } else {
            Intent intent = new Intent(mContext, ViewerActivity.class);
            if (mExtras != null) intent.putExtras(mExtras);
            intent.putExtra("DOCUMENT_KEY", mDocument);
            intent.putExtra("PAGE_KEY", mPage);
            // The document id, cast to int, is the request code, so the result handler can tell
            // which document the viewer returns for; document 42 gives request code 42.
            mActivityProvider.startActivityForResult(intent, (int) mDocument.getId());
        }
    }
}
