/*
 * Loads, on a loader thread through ItemLoader, the categories table rows whose parent_id is the
 * given parent and that also match the optional selection, sorted by the given order clause.
 */
package net.cynelin.pagetoflip.content.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.cynelin.pagetoflip.content.ItemList;

/**
 * Loads the categories under a parent that match a selection, in the given order.
 */
public class CategoryLoader extends ItemLoader {
    private final long mParent;
    private final String mSelection;
    private final String[] mArgs;
    private final String mOrder;

    public CategoryLoader(Context context, long parent, String selection, String[] args, String order) {
        super(context);
        mParent = parent;
        mSelection = selection;
        mArgs = args;
        mOrder = order;
    }

    @Override
    void load(SQLiteDatabase db, ItemList list) {
        // The parent id binds the first placeholder from where(), so extra args follow it: parent
        // 7 with args {"x"} gives {"7", "x"}.
        query(db, list, "categories", where("parent_id", mSelection), args(mParent, mArgs), mOrder, false);
    }
}
