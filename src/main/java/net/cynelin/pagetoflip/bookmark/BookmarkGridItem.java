package net.cynelin.pagetoflip.bookmark;

/**
 * One cell of the bookmark grid: a section header (text = document title) or a bookmark.
 */
public class BookmarkGridItem {
    /**
     * Grid position of the first cell of the section this cell belongs to.
     */
    public final int sectionFirstPosition;
    public final boolean isHeader;
    public final Bookmark bookmark;
    public final String text;

    public BookmarkGridItem(int sectionFirstPosition, boolean isHeader, Bookmark bookmark, String text) {
        this.sectionFirstPosition = sectionFirstPosition;
        this.isHeader = isHeader;
        this.bookmark = bookmark;
        this.text = text;
    }
}
