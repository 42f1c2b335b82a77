/*
 * Stand-in for the Google Analytics service client (not on Maven Central): keeps the opt-out flag
 * and hands out trackers that send nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private boolean mAppOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return mAppOptOut;
    }

    /**
     * Ignores trackingId, unlike the real client.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
