package net.cynelin.pagetoflip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.cynelin.pagetoflip.settings.LanguageSettings;

/**
 * Stores the default enabled languages: those of the system locales of the shown country plus
 * the device language (only the device language when no country was shown yet). The intent is
 * not read, so onReceive(context, null) works.
 */
public class GenerateDefaultLanguageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String country = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(CountryChooserFragment.PREFS_SHOWN_DOCUMENTS_COUNTRY_CODE_KEY, null);
        // The LinkedHashSet drops repeated languages and keeps the order found, so country
        // languages come before the device language.
        Set<String> languages = new LinkedHashSet<String>();
        if (country != null) {
            for (Locale locale : Locale.getAvailableLocales()) {
                // Country codes are compared ignoring case. For example, a country whose locales
                // use two languages adds both of them.
                if (country.equalsIgnoreCase(locale.getCountry())) languages.add(locale.getLanguage());
            }
        }
        // The device language is always added, so the stored list is never empty.
        languages.add(Locale.getDefault().getLanguage());
        LanguageSettings.setEnabledLanguages(context, languages.toArray(new String[languages.size()]));
    }
}
