/*
 * Loads one category's children: categories whose parent_id is the category and documents whose
 * category_id is it, each narrowed by its own optional selection, into one list that is then
 * sorted. A null comparator sorts by ascending position, interleaving categories and documents by
 * that number.
 */
package net.cynelin.pagetoflip.content.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.Comparator;

import net.cynelin.pagetoflip.content.Item;
import net.cynelin.pagetoflip.content.ItemList;

/**
 * Loads the items of one category: its sub-categories and its documents, each filtered by an
 * optional selection, sorted by the comparator or else by position.
 */
public class SimpleItemLoader extends ItemLoader {
    private final long mCategory;
    private final Comparator<Item> mComparator;
    private final String mCategorySelection;
    private final String mDocumentSelection;

    public SimpleItemLoader(Context context, long category) {
        this(context, category, null, null, null);
    }

    public SimpleItemLoader(Context context, long category, Comparator<Item> comparator,
                            String categorySelection, String documentSelection) {
        super(context);
        mCategory = category;
        mComparator = comparator;
        mCategorySelection = categorySelection;
        mDocumentSelection = documentSelection;
    }

    @Override
    void load(SQLiteDatabase db, ItemList list) {
        // No extra args, so the category id is the only bound value; the selections can therefore
        // have no placeholders of their own.
        query(db, list, "categories", where("parent_id", mCategorySelection), args(mCategory, null), null, false);
        query(db, list, "documents", where("category_id", mDocumentSelection), args(mCategory, null), null, true);
        Collections.sort(list, mComparator != null ? mComparator : new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                // Compares without subtracting: positions 3 and 5 give -1, equal positions 0, so
                // ties keep query order, categories first, as Collections.sort is stable.
                return lhs.getPosition() < rhs.getPosition() ? -1 : (lhs.getPosition() == rhs.getPosition() ? 0 : 1);
            }
        });
    }
}
