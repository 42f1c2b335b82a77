/*
 * Stand-in for the Google Analytics tracker: takes its settings and hits and sends nothing
 * anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void setAnonymizeIp(boolean anonymize) {
    }

    public void setAppName(String appName) {
    }

    public void setSessionTimeout(long seconds) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
