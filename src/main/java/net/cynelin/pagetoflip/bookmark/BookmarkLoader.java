/*
 * Loads bookmarks from BookmarkProvider on a background thread, optionally limited to one document
 * id and sorted with a comparator. The last list is cached in mList and handed back at once when
 * loading starts again. A ForceLoadContentObserver on the provider's base URI triggers reloads,
 * because the provider notifies that URI after each insert, delete and update. Reset cancels any
 * running load and unregisters the observer.
 */
package net.cynelin.pagetoflip.bookmark;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import java.util.Collections;
import java.util.Comparator;

public class BookmarkLoader extends AsyncTaskLoader<BookmarkList> {
    private BookmarkList mList;
    private ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private Comparator<Bookmark> mComparator;
    /**
     * A value of -1 means all documents. The filter applies only for values above -1, so id 0
     * still filters.
     */
    private long mDocumentId;

    public BookmarkLoader(Context context) {
        this(context, -1, null);
    }

    public BookmarkLoader(Context context, long documentId) {
        this(context, documentId, null);
    }

    public BookmarkLoader(Context context, Comparator<Bookmark> comparator) {
        this(context, -1, comparator);
    }

    public BookmarkLoader(Context context, long documentId, Comparator<Bookmark> comparator) {
        super(context);
        this.mComparator = comparator;
        mDocumentId = documentId;
    }


    @Override
    public BookmarkList loadInBackground() {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        String providerName = context.getPackageName() + ".bookmarks";
        Uri baseUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(providerName).build();

        // For example, a document id of 7 gives the selection "documentId = 7", and -1 gives null,
        // which selects every row.
        String selection = mDocumentId > -1 ? BookmarkProvider.KEY_DOCUMENT_ID + " = " + mDocumentId : null;

        Cursor cursor = contentResolver.query(baseUri, Bookmark.projection, selection, null, null);
        BookmarkList list = new BookmarkList(context, cursor);
        cursor.close();
        // Without a comparator the list keeps the order the provider returned.
        if (mComparator != null) {
            Collections.sort(list, mComparator);
        }
        // The observer is registered once, however often the list loads, and keeps change
        // delivery active for later inserts and deletes.
        contentResolver.unregisterContentObserver(mObserver);
        contentResolver.registerContentObserver(baseUri, true, mObserver);
        return list;
    }

    @Override
    protected void onStartLoading() {
        // The cached list is delivered at once so the caller has data before any reload finishes.
        if (mList != null) {
            deliverResult(mList);
        }

        // takeContentChanged is true when the observer fired while the loader was stopped, so a
        // change made in the meantime forces a fresh load.
        if (takeContentChanged() || mList == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(BookmarkList data) {
        // Results that arrive after a reset are dropped and not cached.
        if (isReset()) {
            return;
        }
        // The list is cached even while stopped, so the next onStartLoading can deliver it.
        mList = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        ContentResolver contentResolver = getContext().getContentResolver();

        contentResolver.unregisterContentObserver(mObserver);
    }
}
