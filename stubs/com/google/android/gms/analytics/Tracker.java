/*
 * Stand-in for the Google Analytics tracker: remembers its settings and the hits it would send
 * while the app has not opted out; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final List<Map<String, String>> mSent = new ArrayList<Map<String, String>>();
    private String mScreenName;

    Tracker(GoogleAnalytics analytics) {
        mAnalytics = analytics;
    }

    public void setAnonymizeIp(boolean anonymize) {
    }

    public void setAppName(String appName) {
    }

    public void setSessionTimeout(long seconds) {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public String getScreenName() {
        return mScreenName;
    }

    public void send(Map<String, String> params) {
        if (!mAnalytics.getAppOptOut()) mSent.add(new HashMap<String, String>(params));
    }

    public List<Map<String, String>> getSentHits() {
        return mSent;
    }
}
