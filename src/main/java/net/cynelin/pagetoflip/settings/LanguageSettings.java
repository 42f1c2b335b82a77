package net.cynelin.pagetoflip.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The languages whose categories and documents the bookcase shows, stored comma-joined.
 */
public class LanguageSettings {
    public static final String ENABLED_LANGUAGES_KEY = "net.cynelin.pagetoflip.enabled_languages";

    /** The stored language codes, or null when none were stored yet. */
    public static String[] getEnabledLanguages(Context context) {
        String languages = PreferenceManager.getDefaultSharedPreferences(context).getString(ENABLED_LANGUAGES_KEY, null);
        // An empty stored string splits into an empty array, so "none enabled" stays distinct from
        // null, which means "never stored".
        return languages == null ? null : TextUtils.split(languages, ",");
    }

    /**
     * Codes must not contain commas; {"de", "en"} is stored as "de,en".
     */
    public static void setEnabledLanguages(Context context, String[] languages) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(ENABLED_LANGUAGES_KEY, TextUtils.join(",", languages)).apply();
    }
}
