/*
 * Sets up the process when the app starts: it re-applies a forced locale stored in preferences,
 * starts crash reporting, builds an analytics tracker whose opt-out follows a preference, and
 * sends library errors to crash reporting. It also initialises PageToFlip, optionally creates the
 * import category, and builds a Dagger graph from three modules that subclasses can override. The
 * two FORCE_LOCALE keys are shared state: updateLanguage writes them, while onCreate and
 * onConfigurationChanged read them back and pass them to updateLanguage again.
 */
package net.cynelin.pagetoflip;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import dagger.ObjectGraph;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.cynelin.billing.utils.IabHelper;
import net.cynelin.pagetoflip.content.Category;
import net.cynelin.pagetoflip.crypt.CryptUtils;
import net.cynelin.pagetoflip.crypt.PageToFlipDecryptHandler;
import net.cynelin.pagetoflip.dagger.BrowserComponentProviderModule;
import net.cynelin.pagetoflip.dagger.BrowserComponentProviderModuleInterface;
import net.cynelin.pagetoflip.dagger.ClickInterceptorModuleInterface;
import net.cynelin.pagetoflip.dagger.ClickInterceptorModule;
import net.cynelin.pagetoflip.dagger.ShopHandlerModule;
import net.cynelin.pagetoflip.dagger.ShopHandlerModuleInterface;

/**
 * Errors reported by PageToFlip and IabHelper come back to this class through onError.
 */
public class Application extends android.app.Application implements SharedPreferences.OnSharedPreferenceChangeListener, PageToFlip.ErrorListener, IabHelper.OnErrorListener {
    private Tracker mTracker;
    private ObjectGraph graph;

    /**
     * Style value passed as the last argument of Category.create when the import category is
     * created.
     */
    public static final int STYLE_IMPORT = -1000;

    private static final String IMPORT_CATEGORY_COVER_URI = "file:///android_asset/default_category_cover.png";

    public static final String FORCE_LOCALE_LANG = "force_locale_lang";
    public static final String FORCE_LOCALE_COUNTRY = "force_locale_country";

    @Override
    public void onCreate() {

        // The runnable is only posted here, so it runs after onCreate returns, when the PageToFlip
        // error listener is already set.
        runAsyncTaskOnUiThread();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Empty defaults give a Locale with an empty language, which updateLanguage treats as "no
        // forced locale" and answers with the system locale.
        String langString = prefs.getString(FORCE_LOCALE_LANG, "");
        String countryString = prefs.getString(FORCE_LOCALE_COUNTRY, "");

        updateLanguage(this, new Locale(langString, countryString));

        super.onCreate();
        Fabric.with(this, new Crashlytics());

        PageToFlip.setErrorListener(this);
        IabHelper.setErrorListener(this,this);

        String trackingid = getString(R.string.ga_trackingId);
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        // Opts out when tracking is disabled or no tracking id is configured; with an empty id, a
        // tracker is still built on the next line from the test id, but it stays opted out.
        analytics.setAppOptOut(!prefs.getBoolean("TRACKING_ENABLED", true) || TextUtils.isEmpty(trackingid));
        if(TextUtils.isEmpty(trackingid))trackingid = getString(R.string.ga_test_trackingId);
        mTracker = analytics.newTracker(trackingid);
        mTracker.setAnonymizeIp(getResources().getBoolean(R.bool.ga_anonymizeIp));
        mTracker.setAppName(getString(R.string.app_name));

        mTracker.setSessionTimeout(getResources().getInteger(R.integer.ga_sessionTimeout));
        prefs.registerOnSharedPreferenceChangeListener(this);
        CryptUtils.setDecryptHandler(new PageToFlipDecryptHandler());
        PageToFlip.init(this);
        //create the category for the import to add to the bookcase
        if(getResources().getBoolean(R.bool.import_category_enabled))Category.create(getApplicationContext(), -1, getResources().getString(R.string.browser_import_category), "","", IMPORT_CATEGORY_COVER_URI, -1, 0,STYLE_IMPORT);

        // The graph is created last, and inject uses it, so inject must not be called before
        // onCreate finishes.
        graph = ObjectGraph.create(getModules().toArray());
    }

    /**
     * Stores the chosen locale, or clears the stored one, and applies it to the resources of ctx.
     * For example, Locale("", "DE") has an empty language, so both keys are removed and the system
     * locale is used.
     */
    public static void updateLanguage(Context ctx, Locale locale) {
        Configuration cfg = new Configuration();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();

        // The country is never tested, so a locale with a language but no country is still
        // forced.
        if(locale != null && !TextUtils.isEmpty(locale.getLanguage())){
            cfg.locale = locale;
            edit.putString(FORCE_LOCALE_LANG, locale.getLanguage());
            edit.putString(FORCE_LOCALE_COUNTRY, locale.getCountry());
        } else {
            // The fallback is the device's system locale, not the context's current locale.
            cfg.locale = Resources.getSystem().getConfiguration().locale;
            edit.remove(FORCE_LOCALE_LANG);
            edit.remove(FORCE_LOCALE_COUNTRY);
        }
        // apply() writes asynchronously, but the Configuration is updated right away, whether or
        // not the write has finished.
        edit.apply();

        ctx.getResources().updateConfiguration(cfg, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext().getApplicationContext());
        String langString = prefs.getString(FORCE_LOCALE_LANG, "");
        String countryString = prefs.getString(FORCE_LOCALE_COUNTRY, "");

        super.onConfigurationChanged(newConfig);
        // Called after super, so the stored forced locale replaces the locale in the new
        // configuration on the application's resources.
        updateLanguage(this, new Locale(langString, countryString));
    }

    /**
     * Loads the AsyncTask class on the main thread so that it is initialised there.
     **/
    private void runAsyncTaskOnUiThread() {
        // Binding the Handler to the main looper makes the class load run on the UI thread.
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName("android.os.AsyncTask");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    // The error goes to PageToFlip, whose listener (this class) logs it to
                    // Crashlytics.
                    PageToFlip.onError(e);
                }
            }
        });
    }

    /**
     * Null until onCreate has run.
     */
    public Tracker getTracker() {
        return mTracker;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the tracking key matters; other preference changes are ignored.
        if ("TRACKING_ENABLED".equals(key)){
            // A missing value counts as enabled, matching the default read in onCreate, and
            // without a tracking id the opt-out stays.
            GoogleAnalytics.getInstance(this).setAppOptOut(sharedPreferences.getBoolean(key, true) == false || TextUtils.isEmpty(getString(R.string.ga_trackingId)));
        }
    }

    public void inject(Object object) {
        graph.inject(object);
    }

    /**
     * The three module factories are called here, so subclass overrides take effect when the graph
     * is built.
     */
    private List<?> getModules() {
        return Arrays.asList(
                getShopHandlerModule(),
                getBrowserComponentProviderModule(),
                getClickInterceptorModule()
        );
    }
    //instantiating like this allows subclasses to override.
    protected ShopHandlerModuleInterface getShopHandlerModule(){return new ShopHandlerModule();}
    protected BrowserComponentProviderModuleInterface getBrowserComponentProviderModule(){return new BrowserComponentProviderModule();}
    protected ClickInterceptorModuleInterface getClickInterceptorModule(){return new ClickInterceptorModule();}

    @Override
    public void onError(Throwable throwable) {
        // Only logs the throwable as non-fatal; nothing is rethrown.
        Crashlytics.logException(throwable);
    }
}
