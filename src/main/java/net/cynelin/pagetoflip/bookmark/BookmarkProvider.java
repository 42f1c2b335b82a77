/*
 * A content provider that stores bookmarks in one SQLite table whose primary key is (documentId,
 * pageNumber). onCreate opens a writable database. query, insert, delete and update act on that
 * table whatever the URI path is, and every write notifies the base URI that query cursors are
 * registered on, so observing loaders reload. applyBatch runs a list of operations inside one
 * transaction.
 */
package net.cynelin.pagetoflip.bookmark;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;

public class BookmarkProvider extends ContentProvider {
    public static final String BOOKMARK_TABLE = "bookmarks";
    public static final String KEY_PAGE_NUMBER = "pageNumber";
    public static final String KEY_DATE = "date";
    public static final String KEY_DOCUMENT_ID = "documentId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IMAGE_URI = "image_uri";
    private SQLiteDatabase db;
    private Uri mBaseUri;

    @Override
    public boolean onCreate() {
        // Clients build the same authority, package name plus ".bookmarks", and notifications go
        // to this base URI.
        String providerName = getContext().getPackageName() + ".bookmarks";
        mBaseUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(providerName).build();

        SQLHelper dbHelper = new SQLHelper(getContext());
        try {
            db = dbHelper.getWritableDatabase();

        } catch (SQLiteException ex) {
            // When the database can't be opened, db stays null and onCreate returns false.
            db = null;
            Log.e("", "Database Opening exception", ex);
        }
        return (db != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // The uri argument is not used: every query reads the bookmarks table with the caller's
        // projection, selection and order.
        Cursor c = db.query(BOOKMARK_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        if (c != null) {
            // The cursor watches the base URI, so the notifyChange calls in the write methods
            // reach it.
            c.setNotificationUri(getContext().getContentResolver(), mBaseUri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        // replace deletes any row with the same documentId and pageNumber before inserting, so a
        // duplicate bookmark replaces the old one and does not fail. It returns -1 on error.
        long rowID = db.replace(BOOKMARK_TABLE, "", values);

        if (rowID > -1) {
            getContext().getContentResolver().notifyChange(mBaseUri, null);
            result = Uri.withAppendedPath(uri, String.valueOf(rowID));
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(BOOKMARK_TABLE, selection, selectionArgs);
        // delete never returns a negative count, so the notification is sent even when no row
        // matched.
        if (count > -1) {
            getContext().getContentResolver().notifyChange(mBaseUri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = db.update(BOOKMARK_TABLE, values, selection, selectionArgs);
        if (count > -1) {
            getContext().getContentResolver().notifyChange(mBaseUri, null);
        }
        return count;
    }

    @Override

    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)

            throws OperationApplicationException {

        // The batch is all or nothing. If any operation throws, setTransactionSuccessful is
        // skipped and endTransaction rolls everything back.
        db.beginTransaction();
        try {

            final int numOperations = operations.size();

            final ContentProviderResult[] results = new ContentProviderResult[numOperations];

            for (int i = 0; i < numOperations; i++) {

                // The growing results array is passed in so later operations can back-reference
                // the results of earlier ones.
                results[i] = operations.get(i).apply(this, results, i);

            }

            db.setTransactionSuccessful();

            return results;

        } finally {

            db.endTransaction();

        }

    }

    private class SQLHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "bookmarks.db";
        /**
         * Raising this number makes onUpgrade run on existing databases.
         */
        private static final int SCHEMA_VERSION = 2;
        private static final String DB_CREATE_BOOKMARKS = "create table " + BOOKMARK_TABLE
                + " (" + KEY_TITLE + " TEXT, " + KEY_DOCUMENT_ID + " INTEGER, "
                + KEY_PAGE_NUMBER + " INTEGER, " + KEY_DATE + " INTEGER, " + KEY_IMAGE_URI + " TEXT,  PRIMARY KEY (" + KEY_DOCUMENT_ID + ", " + KEY_PAGE_NUMBER + ")); ";

        public SQLHelper(Context context) {
            super(context, DB_NAME, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE_BOOKMARKS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each step runs when the upgrade crosses its version, so going from 1 to 2 runs only
            // upgradeTo2. Both steps drop and recreate the table, so stored bookmarks are lost on
            // upgrade.
            if (oldVersion < 1 && newVersion >= 1) {
                upgradeTo1(db);
            }
            if (oldVersion < 2 && newVersion >= 2) {
                upgradeTo2(db);
            }
        }

        private void upgradeTo1(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + BOOKMARK_TABLE);
            db.execSQL(DB_CREATE_BOOKMARKS);
        }

        private void upgradeTo2(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + BOOKMARK_TABLE);
            db.execSQL(DB_CREATE_BOOKMARKS);
        }
    }
}
