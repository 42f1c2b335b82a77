/*
 * Exercises the viewer and the bookcase through their menus and controls, checking page labels,
 * bookmarks, counters and which fragment or activity each item opens. Activities are built with
 * Robolectric and settled by idling the paused main looper. idle runs what is due now, tick moves
 * the fake clock on for delayed messages, and waitFor polls for work done off the main thread.
 * Menu items are found by a tag equal to their integer resource value, and click returns the
 * content of the fragment the item placed. Whether a shop item with a counter appears depends on
 * the article list stored in preferences before the activity is built.
 */
package net.cynelin.pagetoflip;

import static net.cynelin.pagetoflip.TestSupport.awaitSync;
import static net.cynelin.pagetoflip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import net.cynelin.pagetoflip.bookmark.BookmarkViewerFragment;
import net.cynelin.pagetoflip.content.ContentDatabase;
import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.menu.Navigator;
import net.cynelin.pagetoflip.settings.SettingsFragment;
import net.cynelin.pagetoflip.viewer.ViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Viewer, navigator and menus with the stand-in's documents: 101 (4 pages, toc 1), 102, 301 (PRIVATE). */
@RunWith(RobolectricTestRunner.class)
public class ViewerMenuTest {
    /**
     * Two articles, which is why the shop counters below read "2".
     */
    private static final String ARTICLES = "[{\"title\":\"Ball\"},{\"title\":\"Net\"}]";
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        awaitSync();
    }

    private ViewerActivity viewer(long id, int page) {
        // The page extra is 0-based: page 1 shows the label "2".
        Intent i = new Intent(app, ViewerActivity.class).putExtra("DOCUMENT_KEY", Document.get(app, id)).putExtra("PAGE_KEY", page);
        ViewerActivity a = Robolectric.buildActivity(ViewerActivity.class, i).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the fake clock run 50 ms (Picasso's batches and the slide animation are delayed messages). */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String label(Activity a) {
        return ((TextView) a.findViewById(R.id.left_page)).getText().toString();
    }

    private static View item(Activity a, int menu, int id) {
        // Items carry their id resource's integer value as tag; an item the menu did not add gives
        // null.
        return a.findViewById(menu).findViewWithTag(a.getResources().getInteger(id));
    }

    /** Clicks a menu item; returns the view of the fragment it put in the container (unwrapped from r7's frame). */
    private static View click(FragmentActivity a, int menu, int id, int container) {
        item(a, menu, id).performClick();
        idle();
        Fragment f = a.getSupportFragmentManager().findFragmentById(container);
        // The first child of the fragment's view is returned; null when the item put no fragment
        // in that container.
        return f == null ? null : ((ViewGroup) f.getView()).getChildAt(0);
    }

    private static View click(FragmentActivity a, int menu, int id) {
        return click(a, menu, id, R.id.overlay_container);
    }

    private static String counter(Activity a, int menu, int id) {
        TextView counter = (TextView) item(a, menu, id).findViewById(R.id.counter);
        // A hidden counter reads as an empty string.
        return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
    }

    private void articles(String json) {
        // The tests call this before building the activity that should show the shop item.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HOT_SPOT_ARTICLE_SP_KEY", json).commit();
    }

    @Test
    public void navigatorArrowsTurnPagesLabelsFollowAndItHides() {
        ViewerActivity a = viewer(101, 1);
        assertEquals("2", label(a));
        // The right page label stays hidden, so label alone tracks the page.
        assertEquals(View.GONE, a.findViewById(R.id.right_page).getVisibility());
        ImageView page = (ImageView) a.findViewById(R.id.curl_view);
        // The page bitmap arrives through delayed messages, so each poll also ticks the clock.
        assertTrue(waitFor(() -> { tick(); return page.getDrawable() != null; }));
        // Each step pairs an arrow with the label expected after it; the third right arrow, on
        // page 4 of 4, keeps "4".
        for (int[] step : new int[][] {{R.id.right_arrow, 3}, {R.id.right_arrow, 4}, {R.id.right_arrow, 4},
                {R.id.left_arrow, 3}, {R.id.first_arrow, 1}, {R.id.last_arrow, 4}}) {
            a.findViewById(step[0]).performClick();
            idle();
            assertEquals(String.valueOf(step[1]), label(a));
        }
        Navigator navigator = (Navigator) a.findViewById(R.id.navigator);
        // After 4 seconds the navigator is still in place; 2 seconds later it has slid down by its
        // full height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0f, navigator.getTranslationY(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitFor(() -> { tick(); return navigator.getHeight() > 0 && navigator.getTranslationY() == navigator.getHeight(); }));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // a closed viewer leaves no timer thread behind
        long threads = navigatorThreads();
        Robolectric.buildActivity(ViewerActivity.class, a.getIntent()).setup().destroy();
        assertTrue(waitFor(() -> navigatorThreads() <= threads));
    }

    private static long navigatorThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("NavigatorThread")).count();
    }

    @Test
    public void pageLabelTapBookmarksAndUnbookmarks() {
        // Document 102 at 0-based page 2; each label click toggles a bookmark for that page.
        ViewerActivity a = viewer(102, 2);
        TextView left = (TextView) a.findViewById(R.id.left_page);
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".bookmarks");
        for (boolean bookmarked : new boolean[] {true, false}) {
            left.performClick();
            // Waits for the label's selected state, then checks that the provider holds exactly
            // one row, or none, for that page.
            assertTrue(waitFor(() -> left.isSelected() == bookmarked));
            Cursor c = app.getContentResolver().query(uri, null, "documentId = 102 AND pageNumber = 2", null, null);
            assertEquals(bookmarked ? 1 : 0, c.getCount());
            c.close();
        }
        // a document that a sync withdraws while open still turns its pages
        left.performClick();
        assertTrue(waitFor(() -> left.isSelected()));
        // Deleting the row directly imitates a sync withdrawing the document while the viewer is
        // open.
        ContentDatabase.getInstance(app).getWritableDatabase().delete("documents", "_id = ?", new String[] {"102"});
        a.findViewById(R.id.left_arrow).performClick();
        // Page index 1 shows "2" and has no bookmark, so the label must be unselected.
        assertTrue(waitFor(() -> "2".equals(label(a)) && !left.isSelected()));
    }

    @Test
    public void viewerMenuShowsCountsAndRoutes() {
        int menu = R.id.menuView;
        ViewerActivity plain = viewer(102, 0);
        // Document 102 offers no table of contents, and with no articles stored there is no shop
        // item.
        assertNull(item(plain, menu, R.integer.id_toc));
        assertNull(item(plain, menu, R.integer.id_shop));
        articles(ARTICLES);
        ViewerActivity a = viewer(101, 0);
        for (int id : new int[] {R.integer.id_toc, R.integer.id_download, R.integer.id_search, R.integer.id_bookmark}) {
            assertNotNull(item(a, menu, id));
        }
        assertEquals("2", counter(a, menu, R.integer.id_shop));
        // Document 101's table of contents points at 0-based page 1, so the label moves to "2".
        click(a, menu, R.integer.id_toc);
        assertEquals("2", label(a));

        Object[][] routes = {{R.integer.id_download, PageDownloadFragment.class}, {R.integer.id_tutorial, TutorialFragment.class},
                {R.integer.id_bookmark, BookmarkViewerFragment.class}, {R.integer.id_shop, ArticlesFragment.class}};
        for (Object[] route : routes) {
            click(a, menu, (Integer) route[0]);
            assertEquals(route[1], a.getSupportFragmentManager().findFragmentById(R.id.overlay_container).getClass());
        }

        ViewGroup search = (ViewGroup) click(a, menu, R.integer.id_search);
        // The search view holds the text field as child 0 and the hit list as child 1.
        TextView text = (TextView) search.getChildAt(0);
        text.setText("inhalt");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> "2".equals(counter(a, menu, R.integer.id_search))));
        ((AdapterView<?>) search.getChildAt(1)).performItemClick(null, 1, 1);
        idle();
        assertEquals("2", label(a));
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.overlay_container));
        // the last search shows again; an empty search text then finds nothing
        ViewGroup again = (ViewGroup) click(a, menu, R.integer.id_search);
        AdapterView<?> hits = (AdapterView<?>) again.getChildAt(1);
        assertTrue(waitFor(() -> hits.getCount() == 2));
        ((TextView) again.getChildAt(0)).setText(" ");
        ((TextView) again.getChildAt(0)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> hits.getCount() == 0 && "".equals(counter(a, menu, R.integer.id_search))));

        AdapterView<?> thumbs = (AdapterView<?>) click(a, menu, R.integer.id_thumbs);
        // One thumbnail per page of the 4-page document; position 3 is the last page, label "4".
        assertEquals(4, thumbs.getCount());
        thumbs.performItemClick(null, 3, 3);
        idle();
        assertEquals("4", label(a));

        click(a, menu, R.integer.id_share);
        // A public document is shared as plain text, while the PRIVATE document 301 goes through a
        // chooser wrapping an email intent.
        assertEquals("text/plain", shadowOf(a).getNextStartedActivity().getType());
        ViewerActivity p = viewer(301, 0);
        click(p, menu, R.integer.id_share);
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void bookcaseMenuShowsShopAndRoutes() {
        int menu = R.id.browser_menu;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(CountryChooserFragment.PREFS_DOCUMENTS_COUNTRY_CODE_KEY, "DE").commit();
        assertNull(item(Robolectric.buildActivity(CategoryBrowser.class).setup().get(), menu, R.integer.id_shop));
        articles(ARTICLES);
        CategoryBrowser a = Robolectric.buildActivity(CategoryBrowser.class).setup().get();
        idle();
        assertEquals("2", counter(a, menu, R.integer.id_shop));
        click(a, menu, R.integer.id_shop);
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticlesActivity.class.getName(), shop.getComponent().getClassName());
        // The started intent is replayed into a real ArticlesActivity, which must list both stored
        // articles.
        Activity articles = Robolectric.buildActivity(ArticlesActivity.class, shop).setup().get();
        idle();
        assertEquals(2, ((AdapterView<?>) articles.findViewById(android.R.id.list)).getCount());

        click(a, menu, R.integer.id_documents, R.id.fragment_container);
        // The My Documents fragment is added under the tag "3".
        assertEquals("3", a.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getTag());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyDocumentsFragment);
        ViewGroup settings = (ViewGroup) click(a, menu, R.integer.id_settings, R.id.fragment_container);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        settings.getChildAt(0).performClick();
        // Reading with default true proves the first settings row stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("TRACKING_ENABLED", true));
        WebView imprint = (WebView) click(a, menu, R.integer.id_imprint, R.id.fragment_container);
        assertEquals(a.getString(R.string.impressum_url), shadowOf(imprint).getLastLoadedUrl());
        click(a, menu, R.integer.id_tutorial);
        // The tutorial goes into the header overlay, not the fragment container.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.hideHeaderOverlay) instanceof TutorialFragment);

        // Ids are kept as strings next to the URLs and parsed back before each click.
        String[][] web = {{"" + R.integer.id_fm, "http://www.mixcloud.com/example_channel/example_show/"},
                {"" + R.integer.id_news, "http://portal.example/news/phone.php"}};
        for (String[] page : web) {
            click(a, menu, Integer.parseInt(page[0]));
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(page[1], intent.getStringExtra("WebViewBrowserUrl"));
            // Each intent is replayed into WebViewBrowser, whose WebView must load the URL it was
            // given.
            Activity browser = Robolectric.buildActivity(WebViewBrowser.class, intent).setup().get();
            WebView shown = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(page[1], shadowOf(shown).getLastLoadedUrl());
        }
        assertFalse(a.isFinishing());
    }
}
