/*
 * Drives My Documents and the bookmark list through their real fragments in a Robolectric
 * activity. Data is put in place as the app would do it: downloads are marked on Document, and
 * bookmarks are inserted through the content resolver. Each test waits for the start-up sync and
 * shows a fragment with show. It then changes data or preferences and polls with waitFor-based
 * helpers until the asynchronously loaded list matches. The helpers tell rows apart by title or
 * label, so documents returns distinct titles in title order and the tests index into that array.
 */
package net.cynelin.pagetoflip;

import static net.cynelin.pagetoflip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.cynelin.pagetoflip.bookmark.BookmarkDeleteDialogFragment;
import net.cynelin.pagetoflip.bookmark.BookmarkFragment;
import net.cynelin.pagetoflip.bookmark.BookmarkProvider;
import net.cynelin.pagetoflip.content.ContentDatabase;
import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.network.zip.DocumentDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** My Documents and bookmarks, against the documents of the stand-in's first sync. */
@RunWith(RobolectricTestRunner.class)
public class MyDocumentsBookmarksTest {
    /**
     * The Robolectric application; every database, preference and resolver call in these tests
     * goes through it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void myDocumentsListsDownloadsInChosenOrderAndHidesPrivate() throws Exception {
        // The empty-state check that follows expects none of the synced documents to be downloaded
        // yet.
        TestSupport.awaitSync();
        MyDocumentsFragment fragment = new MyDocumentsFragment();
        FragmentActivity activity = show(fragment);
        View view = fragment.getView();
        assertTrue(waitFor(() -> view.findViewById(R.id.no_documents).getVisibility() == View.VISIBLE));

        Document[] docs = documents("PUBLIC");
        Document a = docs[0], b = docs[1], p = documents("PRIVATE")[0];
        // With size 900 for a and 100 for b, size ascending later gives b, a; the sleeps space the
        // download times apart, so date ascending gives a, b.
        Document.setDownloaded(ctx, a.getId(), 900);
        Thread.sleep(20);
        Document.setDownloaded(ctx, b.getId(), 100);
        Thread.sleep(20);
        Document.setDownloaded(ctx, p.getId(), 500);
        awaitRows(view, a, b); // by title, PRIVATE hidden
        assertEquals(View.GONE, view.findViewById(R.id.no_documents).getVisibility());

        choose(view, 2); // size, ascending
        awaitRows(view, b, a);
        choose(view, 1); // date, ascending
        awaitRows(view, a, b);
        // a running download shows too, and still no PRIVATE document while logged out
        Field ids = DocumentDownloadManager.class.getDeclaredField("sIds");
        ids.setAccessible(true);
        @SuppressWarnings("unchecked") Set<Long> running = (Set<Long>) ids.get(null);
        Document c = docs[2];
        running.add(c.getId());
        // The click reloads with the direction flipped to newest first, so b precedes a, and c,
        // never marked downloaded, comes last.
        view.findViewById(R.id.sort_order_button).performClick();
        awaitRows(view, b, a, c);
        running.remove(c.getId());

        // Logging in here is only storing a name under this key; commit writes synchronously
        // before the looper is idled.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("net.cynelin.pagetoflip.LOGIN", "me").commit();
        shadowOf(Looper.getMainLooper()).idle();
        // The second click flips back to oldest first: a, b, then p, the last one downloaded, now
        // that PRIVATE documents are shown.
        view.findViewById(R.id.sort_order_button).performClick();
        awaitRows(view, a, b, p);

        MyDocumentsTable table = view.findViewById(R.id.tableView);
        // Row 1 of a, b, p is b, so the started viewer must carry b.
        table.getAdapter().getView(1, null, table).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(b.getId(), ((Document) intent.getParcelableExtra("DOCUMENT_KEY")).getId());
    }

    @Test
    public void bookmarksGroupedByDocumentOpenAtPageAndDelete() {
        TestSupport.awaitSync();
        Document[] docs = documents("PUBLIC");
        Document a = docs[0], b = docs[1];
        // Inserted out of order, so the expected list below shows grouping by document under its
        // title, pages sorted ascending and printed 1-based.
        bookmark(b, 1);
        bookmark(a, 2);
        bookmark(a, 0);
        BookmarkFragment fragment = new BookmarkFragment();
        FragmentActivity activity = show(fragment);
        ViewGroup list = fragment.getView().findViewById(R.id.recycler_view);
        // Two headers plus three page rows make five children.
        assertTrue(waitFor(() -> list.getChildCount() == 5));
        assertEquals(Arrays.asList(a.getTitle(), "1", "3", b.getTitle(), "2"), labels(list));

        // Child 4 is b's only page row; its 0-based page 1, shown as "2", must reach the viewer
        // unchanged as PAGE_KEY.
        list.getChildAt(4).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(b.getId(), ((Document) intent.getParcelableExtra("DOCUMENT_KEY")).getId());
        assertEquals(1, intent.getIntExtra("PAGE_KEY", -1));

        // Each pass deletes child 1, the first page row: a's "1" leaves 4 rows, a's "3" then takes
        // a's header along and leaves 2, and b's "2" leaves none.
        for (int rows : new int[] {4, 2, 0}) {
            list.getChildAt(1).findViewById(R.id.bookmark_delete).performClick();
            // Lets the confirmation dialog fragment be added before it is looked up by its
            // class-name tag.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(BookmarkDeleteDialogFragment.class.getName());
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(waitFor(() -> list.getChildCount() == rows));
            if (rows == 4) assertEquals(Arrays.asList(a.getTitle(), "3", b.getTitle(), "2"), labels(list));
        }
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.no_bookmarks).getVisibility());
        // after these reloads the list's loader still listens once
        assertEquals(1, shadowOf(ctx.getContentResolver()).getContentObservers(Uri.parse("content://" + ctx.getPackageName() + ".bookmarks")).size());
    }

    private FragmentActivity show(Fragment fragment) {
        // commit only schedules the transaction, so the main looper is idled before the fragment's
        // view is used.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Documents of that access level with distinct titles, free of charge, ordered by title. */
    private Document[] documents(String accessLevel) {
        // GROUP BY title keeps one row per title, which awaitRows needs because it compares titles
        // only.
        Cursor c = ContentDatabase.getInstance(ctx).getReadableDatabase().rawQuery("SELECT _id FROM documents"
                + " WHERE access_level = ? AND IFNULL(product_id, '') = '' GROUP BY title ORDER BY title", new String[] {accessLevel});
        List<Document> docs = new ArrayList<>();
        while (c.moveToNext()) docs.add(Document.get(ctx, c.getLong(0)));
        c.close();
        return docs.toArray(new Document[0]);
    }

    private void bookmark(Document document, int page) {
        ContentValues values = new ContentValues();
        values.put(BookmarkProvider.KEY_DOCUMENT_ID, document.getId());
        values.put(BookmarkProvider.KEY_PAGE_NUMBER, page);
        values.put(BookmarkProvider.KEY_DATE, System.currentTimeMillis());
        values.put(BookmarkProvider.KEY_IMAGE_URI, document.getBaseUri(ctx) + "/" + document.getPage(page).getThumbnailUri());
        // Goes through BookmarkProvider under the .bookmarks authority, the same URI whose
        // observers the second test counts.
        ctx.getContentResolver().insert(Uri.parse("content://" + ctx.getPackageName() + ".bookmarks"), values);
    }

    /** Picks the sort drop-down's item at index as a user would. */
    private void choose(View view, int index) {
        // Opening the drop-down shows an AlertDialog; the most recent dialog is the one clicked.
        view.findViewById(R.id.sort_order_dropdown).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /**
     * Passes only when the adapter holds exactly these titles in this order; extra or missing rows
     * keep waitFor polling until it times out.
     */
    private void awaitRows(View view, Document... expected) {
        List<String> titles = new ArrayList<>();
        for (Document d : expected) titles.add(d.getTitle());
        MyDocumentsTable table = view.findViewById(R.id.tableView);
        assertTrue(waitFor(() -> {
            ListAdapter adapter = table.getAdapter();
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++)
                shown.add(((TextView) adapter.getView(i, null, table).findViewById(R.id.title)).getText().toString());
            return shown.equals(titles);
        }));
    }

    /** Header titles and 1-based page labels of the bookmark list, in order. */
    private static List<String> labels(ViewGroup list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.bookmark_text);
            // A row without a bookmark_text view falls back to its text view, so headers and page
            // rows each give one label.
            labels.add((text != null ? text : (TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return labels;
    }
}
