/*
 * Wraps a categories-table row, reading the shared columns through Item from a cursor or a parcel.
 * create writes a category straight into the content database, replacing any row with the same id.
 * It then notifies content observers so that loaders reload.
 */
package net.cynelin.pagetoflip.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the categories table. Categories under parent 0 are the home bookcase's.
 */
public class Category extends Item {
    /**
     * The cursor must sit on a row with the columns Item reads; no category-only column is read
     * here.
     */
    public Category(Cursor c) {
        super(c);
    }

    /**
     * Reached only through CREATOR. Category adds no fields, so this reads exactly what
     * Item.writeToParcel wrote.
     */
    private Category(Parcel in) {
        super(in);
    }

    /** Inserts the category, or replaces the one with the same id, and tells the loaders. */
    public static void create(Context context, long id, String title, String language, String description,
                              String coverUri, int position, long parentId, int style) {
        // The keys must match the column names of the categories table created in
        // ContentDatabase.onCreate.
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("language", language);
        values.put("description", description);
        values.put("cover", coverUri);
        values.put("position", position);
        values.put("parent_id", parentId);
        values.put("style", style);
        ContentDatabase.getInstance(context).getWritableDatabase()
                .insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Runs after the write, so observers that query again see the new row.
        ContentDatabase.notifyChange(context);
    }

    /**
     * Required by Parcelable so that a Category can travel in intents and bundles.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
