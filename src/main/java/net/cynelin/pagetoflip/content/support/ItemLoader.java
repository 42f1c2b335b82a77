/*
 * Loads an ItemList on a background thread from the content database and caches the last result,
 * so a restarted loader delivers it at once. Subclasses only fill the list in load(), with query,
 * where and args building the statements. After each load a ForceLoadContentObserver is registered
 * on the content URI and its descendants, so a change there starts a new load; reset unregisters
 * it.
 */
package net.cynelin.pagetoflip.content.support;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

import net.cynelin.pagetoflip.content.Category;
import net.cynelin.pagetoflip.content.ContentDatabase;
import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.content.ItemList;

/**
 * Base of the item loaders: loads an {@link ItemList} off the main thread and loads again when
 * {@link ContentDatabase#notifyChange} reports a change, like the bookmark loader.
 */
abstract class ItemLoader extends AsyncTaskLoader<ItemList> {
    /**
     * Last delivered list, given again on restart; null until the first load finishes.
     */
    private ItemList mList;
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    ItemLoader(Context context) {
        super(context);
    }

    /** Fills the list from the database. */
    abstract void load(SQLiteDatabase db, ItemList list);

    /** Adds the matching rows of table as categories or documents. */
    static void query(SQLiteDatabase db, ItemList list, String table, String selection, String[] args,
                      String order, boolean documents) {
        // All columns and no grouping; a null order leaves the row order to SQLite.
        Cursor c = db.query(table, null, selection, args, null, null, order);
        try {
            while (c.moveToNext()) list.add(documents ? new Document(c) : new Category(c));
        } finally {
            c.close();
        }
    }

    /** "column = ?" joined with the optional selection. */
    static String where(String column, String selection) {
        // Example: where("parent_id", "lang = ?") gives "parent_id = ? AND ( lang = ? )"; the
        // brackets keep an OR inside the selection from escaping the AND.
        return selection == null ? column + " = ?" : column + " = ? AND ( " + selection + " )";
    }

    /** value first, then the optional args. */
    static String[] args(long value, String[] args) {
        // Example: args(7, {"de"}) gives {"7", "de"}; a null or empty array gives just {"7"},
        // matching the single placeholder of where().
        int n = args == null ? 0 : args.length;
        String[] all = new String[n + 1];
        all[0] = String.valueOf(value);
        if (n > 0) System.arraycopy(args, 0, all, 1, n);
        return all;
    }

    @Override
    public ItemList loadInBackground() {
        ItemList list = new ItemList();
        load(ContentDatabase.getInstance(getContext()).getReadableDatabase(), list);
        // Unregistering first keeps repeated loads from registering the same observer twice.
        getContext().getContentResolver().unregisterContentObserver(mObserver);
        getContext().getContentResolver().registerContentObserver(ContentDatabase.getContentUri(getContext()), true, mObserver);
        return list;
    }

    @Override
    protected void onStartLoading() {
        if (mList != null) {
            deliverResult(mList);
        }
        // Loads on the first start or after a change seen while stopped; otherwise the cached list
        // delivered above is enough.
        if (takeContentChanged() || mList == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(ItemList data) {
        // A result arriving after reset is dropped; one arriving while stopped is only cached for
        // the next start.
        if (isReset()) {
            return;
        }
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
        // After the base reset, cancels any running load and drops the observer so no later change
        // starts a load.
        super.onReset();
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(mObserver);
    }
}
