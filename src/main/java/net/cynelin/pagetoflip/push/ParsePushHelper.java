/*
 * Keeps an optional push on/off switch around the Parse SDK. The static block creates the single
 * instance only when the Parse classes load, so without them every setter does nothing and
 * isPushEnabled returns false. synchronizePushState initializes Parse from manifest meta-data and
 * saves the current installation, then loads the switch from default shared preferences,
 * defaulting to true. setPushEnabled and setPushDisabled change the switch in memory and persist
 * it. Until one of these runs, the in-memory flag is false.
 */
package net.cynelin.pagetoflip.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseInstallation;

public class ParsePushHelper {
    // Stored in manifest
    private static final String META_PARSE_APP_ID = "net.cynelin.pagetoflip.PARSE_APP_ID";
    private static final String META_PARSE_CLIENT_KEY = "net.cynelin.pagetoflip.PARSE_CLIENT_KEY";

    // Stored in preferences
    private static final String PREFS_KEY_PUSH_ENABLED = "net.cynelin.pagetoflip.PREFS_KEY_PUSH_ENABLED";

    private static ParsePushHelper sInstance;

    static {
        try {
            Class.forName("com.parse.Parse");
            sInstance = new ParsePushHelper();
        } catch (ClassNotFoundException e) {
            // ignore -> Just page2flip, but no push
            Log.v("ParsePushHelper", "page2flip push disabled, because of missing Parse.jar");
        }
    }

    /**
     * Read by isPushEnabled; only the three state-changing calls update it.
     */
    private boolean mIsPushEnabled;

    public static void setPushEnabled(Context context) {
        if (sInstance != null) sInstance.setPushEnabledInternal(context);
    }

    public static void synchronizePushState(Context context) {
        if (sInstance != null) sInstance.synchronizePushStateInternal(context);
    }

    private void synchronizePushStateInternal(Context context) {
        try {
            final PackageManager pm = context.getPackageManager();
            if (pm == null) {
                // This return and the meta-data check below both skip the preference read, leaving
                // the previous flag.
                return;
            }
            final ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (info == null || info.metaData == null) {
                Log.e("ParsePushHelper",
                        "info == null || info.metaData == null");
                return;
            }

            String parseAppId = info.metaData.getString(META_PARSE_APP_ID);
            String parseClientKey = info.metaData.getString(META_PARSE_CLIENT_KEY);

            // Parse is initialized only when both values are present; otherwise only the
            // preference is read.
            if (!TextUtils.isEmpty(parseAppId) && !TextUtils.isEmpty(parseClientKey)) {
                // Init Parse
                Parse.initialize(context,
                        parseAppId, parseClientKey);
                ParseInstallation.getCurrentInstallation().saveInBackground();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Check preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mIsPushEnabled = sharedPreferences.getBoolean(PREFS_KEY_PUSH_ENABLED, true /* default */);
    }

    public static void setPushDisabled(Context context) {
        if (sInstance != null) sInstance.setPushDisabledInternal(context);
    }

    public static boolean isPushEnabled() {
        return sInstance != null && sInstance.isPushEnabledInternal();
    }

    private ParsePushHelper() {}

    private void setPushEnabledInternal(Context context) {
        setPushEnabledInternal(context, true /* isEnabled */);
    }

    private void setPushDisabledInternal(Context context) {
        setPushEnabledInternal(context, false /* isEnabled */);
    }

    private boolean isPushEnabledInternal() {
        return mIsPushEnabled;
    }

    private void setPushEnabledInternal(Context context, boolean isEnabled) {
        mIsPushEnabled = isEnabled;
        // apply writes in the background; the in-memory flag is already current for isPushEnabled.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_KEY_PUSH_ENABLED,
                mIsPushEnabled).apply();
    }
}
