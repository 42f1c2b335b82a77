package net.cynelin.pagetoflip.menu;

/**
 * Told when the selection (for example the bookmarks) of page numbers has changed.
 */
public interface OnPageNumberSelectionChangeListener {
    /**
     * Carries no detail of which page numbers changed.
     */
    void onPageNumberSelectionChange();
}
