package net.cynelin.pagetoflip.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The one database of the synced categories and documents. Its content uri only names the data
 * for content observers; no provider serves it.
 */
public class ContentDatabase extends SQLiteOpenHelper {
    private static ContentDatabase sInstance;
    private final Context mContext;

    private ContentDatabase(Context context) {
        super(context, "content.db", null, 1);
        mContext = context;
    }

    /** One helper per application context (a new Application, as under Robolectric, gets a new one). */
    public static synchronized ContentDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new ContentDatabase(app);
        }
        return sInstance;
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".content");
    }

    public static void notifyChange(Context context) {
        context.getContentResolver().notifyChange(getContentUri(context), null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY, parent_id INTEGER, title TEXT,"
                + " language TEXT, description TEXT, cover TEXT, position INTEGER, style INTEGER)");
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
