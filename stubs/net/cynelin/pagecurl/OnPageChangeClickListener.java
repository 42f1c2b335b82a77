/* Stand-in for the page-curl renderer library's OnPageChangeClickListener: the navigator's arrows. */
package net.cynelin.pagecurl;

public interface OnPageChangeClickListener {
    void onLeftClick();

    void onRightClick();

    void onFirstClick();

    void onLastClick();

    void setOnPageChangedListener(OnPageChangedListener listener);
}
