/*
 * Opens one SQLite file, content.db, holding a categories table and a documents table. It hands
 * out one helper per database path from a static map guarded by synchronization. Writers call
 * notifyChange after changing rows, which signals the uri from getContentUri to the content
 * observers registered on it.
 */
package net.cynelin.pagetoflip.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The one database of the synced categories and documents. Its content uri only names the data
 * for content observers; no provider serves it.
 */
public class ContentDatabase extends SQLiteOpenHelper {
    /**
     * Keyed by the database file path rather than by context, so every context resolving to the
     * same file shares one helper and its connection.
     */
    private static final Map<String, ContentDatabase> sInstances = new HashMap<String, ContentDatabase>();

    private ContentDatabase(Context context) {
        // Schema version 1; SQLiteOpenHelper compares this with the stored version to choose
        // between onCreate and onUpgrade.
        super(context, "content.db", null, 1);
    }

    /** One helper per database file (under Robolectric each test's application has its own files). */
    public static synchronized ContentDatabase getInstance(Context context) {
        String path = context.getDatabasePath("content.db").getPath();
        ContentDatabase instance = sInstances.get(path);
        if (instance == null) {
            // The application context is kept so the cached helper does not hold on to an
            // activity.
            instance = new ContentDatabase(context.getApplicationContext());
            sInstances.put(path, instance);
        }
        return instance;
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".content");
    }

    public static void notifyChange(Context context) {
        // No observer is passed to exclude, so every observer registered for this uri is notified.
        context.getContentResolver().notifyChange(getContentUri(context), null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // parent_id links a category to its parent; rows with parent 0 sit at the top level.
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY, parent_id INTEGER, title TEXT,"
                + " language TEXT, description TEXT, cover TEXT, position INTEGER, style INTEGER)");
        // The download columns default to 0, so a document inserted without them reads as not
        // downloaded, with date 0 and size 0.
        db.execSQL("CREATE TABLE documents (_id INTEGER PRIMARY KEY, category_id INTEGER, title TEXT,"
                + " language TEXT, cover TEXT, position INTEGER, web_path TEXT, zip_url TEXT,"
                + " access_level TEXT, password TEXT, entity_name TEXT, toc_index INTEGER, product_id TEXT,"
                + " pages TEXT, downloaded INTEGER DEFAULT 0, downloaded_date INTEGER DEFAULT 0,"
                + " filesize INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
