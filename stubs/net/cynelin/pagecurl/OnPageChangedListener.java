/* Stand-in for the page-curl renderer library's OnPageChangedListener: the pages now shown. */
package net.cynelin.pagecurl;

public interface OnPageChangedListener {
    void onPageChanged(int leftIndex, int rightIndex);
}
