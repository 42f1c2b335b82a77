/*
 * Robolectric tests of the application's start-up, content sync and side services, all working on
 * the app's SQLite database through ContentDatabase. Work is triggered through onCreate,
 * broadcasts, SyncTask or SyncTaskQueue. Results are polled with TestSupport.waitFor, or the main
 * looper is idled, before rows, preferences and the crash reporter's logged exceptions are
 * checked. tearDown clears the import closure, so the filter set in one test cannot affect syncs
 * in another.
 */
package net.cynelin.pagetoflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.cynelin.billing.utils.IabHelper;
import net.cynelin.pagetoflip.content.ContentDatabase;
import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.content.Item;
import net.cynelin.pagetoflip.content.support.SimpleItemLoader;
import net.cynelin.pagetoflip.network.HeaderProvider;
import net.cynelin.pagetoflip.network.HttpResponseException;
import net.cynelin.pagetoflip.network.HttpURLConnectionFactory;
import net.cynelin.pagetoflip.network.SyncTask;
import net.cynelin.pagetoflip.network.SyncTaskQueue;
import net.cynelin.pagetoflip.settings.LanguageSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App start, sync, import closure, language, tracking, push and error reporting. */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = (Application) RuntimeEnvironment.getApplication();
        db = ContentDatabase.getInstance(app).getWritableDatabase();
        TestSupport.awaitSync();
    }

    @After
    public void tearDown() {
        PageToFlip.setImportClosure(null);
    }

    /**
     * Counts the rows matching the where clause, with each ? bound to the next value of args.
     */
    private long count(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(db, table, where, args);
    }

    /** A second start keeps one import category; it and the synced countries show at home. */
    @Test
    public void appStartCreatesImportCategoryOnceAndSyncs() throws Exception {
        // The token is stored before onCreate, so start-up already finds it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("net.cynelin.pagetoflip.ACCESS_TOKEN", "backspin-members").commit();
        // Robolectric has already run onCreate once, so this is a second start, which is what
        // shows the import category is not duplicated.
        app.onCreate();
        // the stored access token now goes out as X-AccessCode: the PRIVATE document's zip answers
        HttpURLConnection connection = HttpURLConnectionFactory.createConnection(Document.get(app, 301).getZipUrl());
        // The headers have to be added before the request is sent, because a connection's request
        // properties cannot change once it is connected.
        HeaderProvider.addPropertiesToConnection(connection);
        connection.setRequestMethod("HEAD");
        assertEquals(200, connection.getResponseCode());
        assertEquals(1, count("categories", "style = ?", String.valueOf(Application.STYLE_IMPORT)));
        List<Long> ids = new ArrayList<Long>();
        for (Item item : new SimpleItemLoader(app, 0).loadInBackground()) ids.add(item.getId());
        // Home lists the import category, id -1, first, then the countries 1, 2 and 3.
        assertEquals("[-1, 1, 2, 3]", ids.toString());
        // the first sync stored the device language; a shown country adds its languages
        assertTrue(TestSupport.waitFor(() -> LanguageSettings.getEnabledLanguages(app) != null));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(CountryChooserFragment.PREFS_SHOWN_DOCUMENTS_COUNTRY_CODE_KEY, "AT").commit();
        // The receiver is called directly with a null intent; with AT shown, the enabled languages
        // must afterwards include "de" and the device language.
        new GenerateDefaultLanguageReceiver().onReceive(app, null);
        assertTrue(Arrays.asList(LanguageSettings.getEnabledLanguages(app)).containsAll(Arrays.asList("de", Locale.getDefault().getLanguage())));
    }

    /** The stand-in's documents are stored with absolute urls and an update keeps the download. */
    @Test
    public void syncStoresDocumentsAndPushSyncKeepsDownloads() {
        Document doc = Document.get(app, 101);
        assertEquals("http://devserver.example/distserver/documents/de-season", doc.getWebPath());
        assertEquals(4, doc.getPageCount());
        assertEquals("thumb2.png", doc.getPage(1).getThumbnailUri());
        assertEquals(1, doc.getTocIndex());
        assertEquals("PRIVATE", Document.get(app, 301).getAccessLevel());

        // 101 is marked downloaded with size 1234 and 201 is deleted, so the push sync below must
        // restore 201 and leave 101's download state alone.
        Document.setDownloaded(app, 101, 1234);
        db.delete("documents", "_id = ?", new String[]{"201"});
        // The broadcast is limited to this package and carries a push extra.
        app.sendBroadcast(new Intent("net.cynelin.pagetoflip.SYNC").setPackage(app.getPackageName()).putExtra("push", "1"));
        // 201 reappearing shows that the sync has run.
        assertTrue(TestSupport.waitFor(() -> Document.get(app, 201) != null));
        assertTrue(Document.get(app, 101).isDownloaded());
        assertEquals(1234, Document.get(app, 101).getSize());
    }

    /** 403 reaches only the callback; another HTTP error also reaches PageToFlip.onError. */
    @Test
    public void syncErrorsReachCallbackAndErrorHandler() throws Exception {
        // A refused key gives 403, and a key with a missing path gives 404.
        HttpResponseException forbidden = runSync("unknown-key");
        assertEquals(403, forbidden.getResponseCode());
        HttpResponseException notFound = runSync("backspin-demo/none");
        assertEquals(404, notFound.getResponseCode());
        assertTrue(TestSupport.waitFor(() -> Crashlytics.getLoggedExceptions().contains(notFound)));
        assertFalse(Crashlytics.getLoggedExceptions().contains(forbidden));
    }

    private HttpResponseException runSync(String apiKey) throws Exception {
        // The constructor is not public, so reflection opens it; execute then runs one sync with
        // the test's callbacks.
        Constructor<SyncTask> constructor = SyncTask.class.getDeclaredConstructor(String.class, Bundle.class);
        constructor.setAccessible(true);
        final List<Throwable> errors = new ArrayList<Throwable>();
        constructor.newInstance(apiKey, null).execute(new SyncTask.Callbacks() {
            @Override
            public void onSuccess(String json, Bundle extras) {
            }

            @Override
            public void onError(Throwable error) {
                // onError may run on another thread, so the list is guarded by its own lock, and
                // the wait below reads it under the same lock.
                synchronized (errors) {
                    errors.add(error);
                }
            }
        });
        // Exactly one error is expected; a success would leave the list empty and the wait would
        // fail.
        assertTrue(TestSupport.waitFor(() -> { synchronized (errors) { return errors.size() == 1; } }));
        // The cast fails the test if the error is not an HttpResponseException.
        return (HttpResponseException) errors.get(0);
    }

    /** A sync keeps only what the import closure accepts; what it drops leaves the store. */
    @Test
    public void importClosureFiltersAndDroppedItemsLeaveStore() {
        assertNotNull(Document.get(app, 102));
        // The closure drops the AT category and keeps only documents whose language is "de".
        PageToFlip.setImportClosure(new PageToFlip.ImportClosure() {
            @Override
            public boolean shouldImportCategory(JSONObject category) {
                return !"AT".equals(category.optString("title"));
            }

            @Override
            public boolean shouldImportDocument(JSONObject document) {
                return "de".equals(document.optString("language"));
            }
        });
        SyncTaskQueue.getInstance().add(SyncTask.newInstance(), app);
        // Document 102 existed before this sync, so its disappearance shows that dropped items are
        // deleted, not just skipped.
        assertTrue(TestSupport.waitFor(() -> Document.get(app, 102) == null));
        assertNotNull(Document.get(app, 101));
        assertNotNull(Document.get(app, 201));
        assertEquals(0, count("categories", "title = ?", "AT"));
        assertEquals(1, count("categories", "title = ?", "DE"));
        // The import category, id -1, survives a sync that only brings server categories.
        assertEquals(1, count("categories", "_id = -1"));
    }

    /** A forced locale is stored, survives a configuration change and can be cleared. */
    @Test
    public void forcedLocaleSurvivesConfigurationChange() {
        Application.updateLanguage(app, new Locale("de", "AT"));
        // An empty Configuration stands for a system change; the forced locale must still apply
        // afterwards.
        app.onConfigurationChanged(new Configuration());
        assertEquals(new Locale("de", "AT"), app.getResources().getConfiguration().locale);
        // Strings now come from the German resources.
        assertEquals("Start", app.getString(R.string.menu_home));
        // null clears the forced locale and removes its preference.
        Application.updateLanguage(app, null);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(Application.FORCE_LOCALE_LANG));
        assertFalse("de".equals(app.getResources().getConfiguration().locale.getLanguage()));
    }

    /** The tracking preference drives the analytics opt-out. */
    @Test
    public void trackingPreferenceSetsOptOut() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("TRACKING_ENABLED", false).commit();
        // The opt-out is read right after each commit, with no waiting in between.
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("TRACKING_ENABLED", true).commit();
        assertFalse(GoogleAnalytics.getInstance(app).getAppOptOut());
    }

    /** A push posts its notification while push is on, none while off. */
    @Test
    public void pushShowsNotificationOnlyWhileEnabled() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent mimics a push receive and carries a JSON alert as its payload.
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, "{\"alert\": \"Neues Heft\"}");
        PageToFlip.setPushEnabled(app);
        assertTrue(PageToFlip.isPushEnabled());
        app.sendBroadcast(push);
        // Idling the main looper runs the receiver's queued work before the notifications are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).size());
        assertNotNull(shadowOf(manager).getAllNotifications().get(0).getSmallIcon());
        // The first notification is cleared, so the count below sees only what the second push
        // posts.
        manager.cancelAll();
        PageToFlip.setPushDisabled(app);
        assertFalse(PageToFlip.isPushEnabled());
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
    }

    /** Errors reach the crash reporter. */
    @Test
    public void errorsReachCrashReporter() {
        Throwable error = new IllegalStateException("reported");
        PageToFlip.onError(error);
        // contains relies on Throwable's identity-based equals, so the very same object must have
        // been logged.
        assertTrue(Crashlytics.getLoggedExceptions().contains(error));
        Throwable billing = new IllegalStateException("billing");
        // Billing errors go through IabHelper.onError and must end up in the same log.
        IabHelper.onError(billing);
        assertTrue(Crashlytics.getLoggedExceptions().contains(billing));
    }
}
