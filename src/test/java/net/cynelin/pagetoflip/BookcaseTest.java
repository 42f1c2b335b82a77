/*
 * Robolectric tests that drive CategoryBrowser through its fragments. They check the bookcase
 * contents, paging and rotation, opening categories and documents, the download flow and the
 * country chooser. setUp waits for the sync first; each test then seeds preferences or rows and
 * starts the activity. Asynchronous results are polled with waitFor. The tests read
 * package-visible fields of the fragments (adapters, views, chooser lists) directly instead of
 * going through the UI.
 */
package net.cynelin.pagetoflip;

import static net.cynelin.pagetoflip.TestSupport.awaitSync;
import static net.cynelin.pagetoflip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cynelin.pagetoflip.clickhandlers.OnDocumentDownloadClickHandler;
import net.cynelin.pagetoflip.clickhandlers.OnDocumentOpenClickHandler;
import net.cynelin.pagetoflip.clickhandlers.OnDocumentPurchaseClickHandler;
import net.cynelin.pagetoflip.content.Category;
import net.cynelin.pagetoflip.content.ContentDatabase;
import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.network.zip.DocumentDownloadManager;
import net.cynelin.pagetoflip.settings.LanguageSettings;
import net.cynelin.pagetoflip.viewer.ViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Bookcase, downloads and the country chooser against the distribution-server stand-in (DE = 1, AT = 2, common = 3). */
@RunWith(RobolectricTestRunner.class)
public class BookcaseTest {
    private Context app;
    private ActivityController<CategoryBrowser> controller;
    private CategoryBrowser activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        awaitSync();
    }

    private void start(String country) {
        // With a null country the preference stays unset, and the activity then starts on the
        // country chooser, as chooser() relies on.
        if (country != null) prefs().edit().putString(CountryChooserFragment.PREFS_DOCUMENTS_COUNTRY_CODE_KEY, country).commit();
        // setup() runs the activity through create, start, resume and visible, so its first
        // fragments exist when start returns.
        controller = Robolectric.buildActivity(CategoryBrowser.class).setup();
        activity = controller.get();
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the bookcase of a category in the content container and waits for its items. */
    private BrowserFragment open(long category, final int expectedCount) {
        BrowserFragment fragment = new BrowserFragment();
        fragment.setCategoryId(category);
        ((BaseFragment) content()).startFragment(fragment, false);
        final BrowserFragment f = fragment;
        // Loading counts as done only when the adapter holds exactly the expected count and the
        // spinner is gone; a matching count while the spinner still shows is not enough.
        assertTrue(waitFor(() -> f.mAdapter != null && f.mAdapter.getCount() == expectedCount && f.spinner.getVisibility() == View.GONE));
        return fragment;
    }

    private ViewPager pager(BrowserFragment f) {
        return (ViewPager) f.mContentView.findViewById(R.id.gridViewPager);
    }

    private int indicators(BrowserFragment f) {
        // The indicator container holds one child per pager page, which is what the assertions
        // below count.
        return ((ViewGroup) f.mContentView.findViewById(R.id.indicatior_container)).getChildCount();
    }

    @Test
    public void bookcaseShowsItemsDocumentsFirstFilteredAndPaged() {
        // Five subcategories are added; together with documents 101 and 102, category 1 then shows
        // 7 items.
        for (int i = 0; i < 5; i++) Category.create(app, 10 + i, "Sub" + i, "", "", null, i - 10, 1, 0);
        LanguageSettings.setEnabledLanguages(app, new String[] {"de", "en"});
        start("DE");
        // Documents come before categories: positions 0 and 1 hold 101 and 102, and position 2
        // holds a category.
        final BrowserFragment de = open(1, 7);
        assertEquals(101, de.mAdapter.getItem(0).getId());
        assertEquals(102, de.mAdapter.getItem(1).getId());
        assertTrue(de.mAdapter.getItem(2) instanceof Category);
        assertEquals(View.GONE, de.mEmptyPlaceholder.getVisibility());
        // 3 x 2 cells per page: 7 items make 2 pages, each with an indicator
        assertTrue(waitFor(() -> indicators(de) == 2));
        // the shown page is kept across a rotation
        pager(de).setCurrentItem(1, false);
        // recreate destroys and rebuilds the activity, so the fragment is looked up again instead
        // of reusing the old reference.
        controller.recreate();
        activity = controller.get();
        final BrowserFragment turned = (BrowserFragment) content();
        assertTrue(waitFor(() -> turned.mAdapter.getCount() == 7 && indicators(turned) == 2 && pager(turned).getCurrentItem() == 1));

        // Dropping "en" removes document 102 from the fragment already shown, without reopening
        // it.
        LanguageSettings.setEnabledLanguages(app, new String[] {"de"});
        assertTrue(waitFor(() -> turned.mAdapter.getCount() == 6 && turned.mAdapter.getItemForId(102) == null));
        // Six items fit on one 3 x 2 page, and a single page is expected to show no indicators.
        assertTrue(waitFor(() -> indicators(turned) == 0));

        // Category 999 has no rows, so the bookcase loads zero items and shows its placeholder.
        BrowserFragment empty = open(999, 0);
        assertEquals(View.VISIBLE, empty.mEmptyPlaceholder.getVisibility());
        assertEquals(View.GONE, empty.spinner.getVisibility());
        // a failed sync (the server refuses this key) over an empty bookcase shows the sync error dialog
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("net.cynelin.pagetoflip.API_KEY", "unknown-key");
        PageToFlip.init(app);
        // The dialog is looked up by a tag equal to its class name.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SyncErrorDialogFragment.class.getName()) != null));
    }

    @Test
    public void cellsOpenCategoryOrDocumentAndReturnAsksForDownload() {
        LanguageSettings.setEnabledLanguages(app, new String[] {"de"});
        start("DE");
        final BrowserFragment home = (BrowserFragment) content();
        // The click waits until category 1 exists as a cell at home.
        assertTrue(waitFor(() -> home.mAdapter.getItemForId(1) != null));
        cell(home, 1).performClick();
        assertTrue(waitFor(() -> content() instanceof BrowserFragment && ((BrowserFragment) content()).mCategoryId == 1));
        // Exactly one back stack entry: the opened bookcase sits on top of home.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        final BrowserFragment de = (BrowserFragment) content();
        assertTrue(waitFor(() -> de.mAdapter.getItemForId(101) != null));
        cell(de, 101).performClick();
        // A document cell starts the viewer for a result, and the next asserts read that started
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ViewerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, ((Document) started.intent.getParcelableExtra("DOCUMENT_KEY")).getId());
        assertEquals(0, started.intent.getIntExtra("PAGE_KEY", -1));
        // The support library keeps the fragment's index in the upper bits of the request code,
        // and the low 16 bits hold the fragment's own code, here the document id 101.
        assertEquals(101, started.requestCode & 0xffff);

        // The result is delivered while the activity is paused, as it is in real use, and the
        // download dialog is expected only after resume.
        controller.pause();
        de.onActivityResult(101, Activity.RESULT_OK, null);
        controller.resume();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DIALOG_DOWNLOAD") instanceof DownloadDialogFragment));

        // a document with a product id that the billing stand-in calls unpaid stays closed
        ContentValues values = new ContentValues();
        values.put("product_id", "backspin.premium");
        ContentDatabase.getInstance(app).getWritableDatabase().update("documents", values, "_id = ?", new String[] {"102"});
        Document paid = Document.get(app, 102);
        // The open handler is built by hand, with purchase and download handlers for the same paid
        // document, and onClick is called with a null view.
        new OnDocumentOpenClickHandler(activity, paid, de, new OnDocumentPurchaseClickHandler(activity, de, paid, de),
                new OnDocumentDownloadClickHandler(activity, de, paid, de), de, null, 0).onClick(null);
        // The unpaid document is not opened; the only visible effect is the purchase toast.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.downloader_update_to_purchase_message), ShadowToast.getTextOfLatestToast());
    }

    private View cell(BrowserFragment f, long id) {
        for (int i = 0; i < f.mAdapter.getCount(); i++)
            if (f.mAdapter.getItemId(i) == id) return f.mAdapter.getView(i, null, (ViewGroup) f.mContentView);
        // An id missing from the adapter fails the test at once instead of returning null.
        throw new AssertionError("no cell " + id);
    }

    @Test
    public void downloadDialogDownloadsUnpacksAndMarksDocument() {
        start("DE");
        final List<String> events = new ArrayList<>();
        // Each download callback is recorded as text, so their order can be checked as one list.
        DocumentDownloadManager.getInstance().setOnDownloadStatusListener(new DocumentDownloadManager.OnDownloadStatusListener() {
            public void onDownloadStarted(long id) { events.add("started " + id); }
            public void onDownloadFinished(long id) { events.add("finished " + id); }
            public void onDownloadCancelled(long id) { events.add("cancelled " + id); }
        });
        final List<Integer> sizes = new ArrayList<>();
        // The size is fetched from the server first, so the expected dialog message can be built
        // from the same value.
        Document.get(app, 101).getFileSize(app, null, sizes::add);
        assertTrue(waitFor(() -> !sizes.isEmpty()));
        Bundle args = new Bundle();
        args.putParcelable("DOCUMENT_KEY", Document.get(app, 101));
        DownloadDialogFragment dialog = (DownloadDialogFragment) Fragment.instantiate(activity, DownloadDialogFragment.class.getName(), args);
        dialog.show(activity.getSupportFragmentManager(), "DIALOG_DOWNLOAD");
        // the message shows the zip's size that the server tells
        String message = app.getString(R.string.browser_download_filesize_confirm_message_s, Formatter.formatFileSize(app, sizes.get(0)));
        assertTrue(waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing()
                && message.equals(shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString())));
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> events.contains("finished 101")));
        // Exactly one start followed by one finish, with no cancel.
        assertEquals("[started 101, finished 101]", events.toString());
        // No download ids are left once the download has finished.
        assertTrue(DocumentDownloadManager.getIds().isEmpty());
        // The zip was unpacked under files/documents/101, and page4.png is the last of the
        // document's four pages.
        assertTrue(new File(app.getFilesDir(), "documents/101/page4.png").isFile());
        Document document = Document.get(app, 101);
        assertTrue(document.isDownloaded());
        assertTrue(document.getDownloadedDate() > 0);
        // The stored size equals the size the server reported for the zip.
        assertEquals(document.getSize(), (int) sizes.get(0));

        // a download whose zip the server does not have tells the user and marks nothing
        ContentValues values = new ContentValues();
        // Document 102 now points at a zip the server does not have, so its download fails.
        values.put("zip_url", document.getZipUrl().replace(".zip", "-missing.zip"));
        ContentDatabase.getInstance(app).getWritableDatabase().update("documents", values, "_id = ?", new String[] {"102"});
        // The manager is called directly here, skipping the dialog.
        DocumentDownloadManager.getInstance().download(activity, Document.get(app, 102));
        assertTrue(waitFor(() -> events.contains("cancelled 102")));
        assertEquals(app.getString(R.string.browser_download_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(Document.get(app, 102).isDownloaded());
    }

    @Test
    public void chooserOpensChosenCountry() {
        start(null);
        // back on the chooser shown at start closes the app
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // chooseCountry starts a fresh activity, so the finished one plays no part; choosing DE
        // opens category 1.
        assertEquals(1, chooseCountry("DE"));
    }

    @Test
    public void chooserFallsBackToCommonForCountryWithoutItems() {
        // The added CH category has no items, so choosing it opens the common category 3. The
        // shown country is stored as "common", while the chosen code stays CH.
        Category.create(app, 4, "CH", "", "Schweiz", null, 4, 0, 0);
        assertEquals(3, chooseCountry("CH"));
        assertEquals("common", prefs().getString(CountryChooserFragment.PREFS_SHOWN_DOCUMENTS_COUNTRY_CODE_KEY, null));
    }

    @Test
    public void chooserZoneChangeDropsCountryOfOldZone() {
        // CH's last argument, 5, matches the zone value set below, so CH is the only country of
        // that zone.
        Category.create(app, 4, "CH", "", "Schweiz", null, 4, 0, 5);
        CountryChooserFragment chooser = chooser();
        // A country of the current zone is selected before the zone changes.
        chooser.mListView.performItemClick(null, 0, 0);
        prefs().edit().putInt(CountryChooserFragment.PREFS_ZONE_KEY, 5).commit();
        // After the zone preference changes, the list reloads to the single country CH, and
        // confirming it opens the common category 3 because CH has no items.
        assertTrue(waitFor(() -> chooser.mCountries.size() == 1));
        assertEquals(3, next(chooser, "CH"));
    }

    /** Starts on the chooser and waits for its countries. */
    private CountryChooserFragment chooser() {
        start(null);
        final CountryChooserFragment chooser = (CountryChooserFragment) activity.getSupportFragmentManager().findFragmentByTag("isBase");
        // The chooser is both tagged "isBase" and placed in the hideAllOverlay container.
        assertEquals(chooser, activity.getSupportFragmentManager().findFragmentById(R.id.hideAllOverlay));
        // The test waits for the next button to become enabled before any click.
        assertTrue(waitFor(() -> chooser.mNextButton.isEnabled()));
        return chooser;
    }

    /** Picks the country in the chooser shown at start and returns the category of the opened bookcase. */
    private long chooseCountry(String title) {
        CountryChooserFragment chooser = chooser();
        int position = -1;
        // The last country with a matching title wins; if none matches, the position stays -1.
        for (int i = 0; i < chooser.mCountries.size(); i++) if (title.equals(chooser.mCountries.get(i).getTitle())) position = i;
        chooser.mListView.performItemClick(null, position, 0);
        return next(chooser, title);
    }

    /** Confirms the chooser's country; returns the category of the opened bookcase. */
    private long next(CountryChooserFragment chooser, String title) {
        chooser.mNextButton.performClick();
        // Done once the overlay container is empty and the content container holds a bookcase for
        // a real category, one whose id is not 0.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.hideAllOverlay) == null
                && content() instanceof BrowserFragment && ((BrowserFragment) content()).mCategoryId != 0));
        // The chosen title is what gets stored as the country code.
        assertEquals(title, prefs().getString(CountryChooserFragment.PREFS_DOCUMENTS_COUNTRY_CODE_KEY, null));
        assertFalse(activity.isFinishing());
        return ((BrowserFragment) content()).mCategoryId;
    }
}
