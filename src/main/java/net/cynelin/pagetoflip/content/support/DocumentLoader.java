/*
 * Loads, on a loader thread through ItemLoader, every documents table row matching the selection
 * and args, sorted by the given order clause.
 */
package net.cynelin.pagetoflip.content.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.cynelin.pagetoflip.content.ItemList;

/**
 * Loads the documents that match a selection, in the given order.
 */
public class DocumentLoader extends ItemLoader {
    private final String mSelection;
    private final String[] mArgs;
    private final String mOrder;

    public DocumentLoader(Context context, String selection, String[] args, String order) {
        super(context);
        mSelection = selection;
        mArgs = args;
        mOrder = order;
    }

    @Override
    void load(SQLiteDatabase db, ItemList list) {
        // Selection and args go to the query unchanged, so a null selection returns all document
        // rows; true builds Document objects.
        query(db, list, "documents", mSelection, mArgs, mOrder, true);
    }
}
