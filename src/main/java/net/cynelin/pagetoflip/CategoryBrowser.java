/*
 * Sets up the bookcase screen with its menu and first fragment. On a fresh start it also puts the
 * country chooser in the top overlay while no country code is stored. Back presses go first to the
 * fragment in the topmost occupied container.
 */
package net.cynelin.pagetoflip;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import net.cynelin.pagetoflip.menu.BackspinBrowserMenuItemHandler;
import net.cynelin.pagetoflip.settings.LanguageSettings;

/**
 * Launcher: the bookcase with its menu, and the country chooser over everything until a country
 * is confirmed.
 */
public class CategoryBrowser extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_browser);
        // On the first start no languages are stored, so the defaults are built by calling the
        // receiver directly. The receiver does not read the intent.
        if (LanguageSettings.getEnabledLanguages(this) == null) new GenerateDefaultLanguageReceiver().onReceive(this, null);

        BackspinBrowserMenuItemHandler handler = new BackspinBrowserMenuItemHandler(this);
        handler.createMenu((ViewGroup) findViewById(R.id.browser_menu));
        // After a restore, the fragment manager brings back the fragments, so starting them again
        // would duplicate them.
        if (savedInstanceState == null) {
            handler.startFirstFragment();
            if (!PreferenceManager.getDefaultSharedPreferences(this).contains(CountryChooserFragment.PREFS_DOCUMENTS_COUNTRY_CODE_KEY))
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.hideAllOverlay, new CountryChooserFragment(), "isBase").commit();
        }
    }

    /** The topmost BaseFragment (overlays first) may handle the back press. */
    @Override
    public void onBackPressed() {
        // Containers are checked from the top down: full overlay, header overlay, then content.
        for (int id : new int[] {R.id.hideAllOverlay, R.id.hideHeaderOverlay, R.id.fragment_container}) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(id);
            if (fragment != null) {
                if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) return;
                // Only the first container that holds a fragment is asked. A non-BaseFragment
                // there, or an answer of false, gives the default back behaviour.
                break;
            }
        }
        // The check keeps the default handling from running while the activity is already closing.
        if (!isFinishing()) super.onBackPressed();
    }
}
