/*
 * Stand-in for the in-app billing helper: no store is reached, so every purchase question is
 * answered "not paid". Billing errors go to the registered error listener.
 */
package net.cynelin.billing.utils;

import android.content.Context;

public class IabHelper {
    private static OnErrorListener sErrorListener;

    public interface OnErrorListener {
        void onError(Throwable throwable);
    }

    public static void setErrorListener(Context context, OnErrorListener listener) {
        sErrorListener = listener;
    }

    public static boolean isPurchased(Context context, String productId) {
        return false;
    }

    public static void onError(Throwable throwable) {
        if (sErrorListener != null) sErrorListener.onError(throwable);
    }
}
