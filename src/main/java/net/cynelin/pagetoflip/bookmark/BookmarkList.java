package net.cynelin.pagetoflip.bookmark;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The bookmarks of a cursor (made with {@link Bookmark#projection}), without those whose document
 * is gone, grouped by document (title, then id) and by page within a document.
 */
public class BookmarkList extends ArrayList<Bookmark> {

    public BookmarkList(Context context, Cursor cursor) {
        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark(context, cursor);
            // A bookmark whose document is gone has a null document; dropping it here lets the
            // comparator dereference the document.
            if (bookmark.document != null) {
                add(bookmark);
            }
        }
        Collections.sort(this, new Comparator<Bookmark>() {
            @Override
            public int compare(Bookmark a, Bookmark b) {
                // String.valueOf turns a null title into the text "null", so a null title sorts as
                // that text instead of throwing.
                int byTitle = String.valueOf(a.document.getTitle()).compareTo(String.valueOf(b.document.getTitle()));
                if (byTitle != 0) {
                    return byTitle;
                }
                // Documents with equal titles fall back to their id, so each document stays its
                // own group.
                if (a.document.getId() != b.document.getId()) {
                    return a.document.getId() < b.document.getId() ? -1 : 1;
                }
                // Within a document, pages ascend.
                return a.pageNumber - b.pageNumber;
            }
        });
    }
}
