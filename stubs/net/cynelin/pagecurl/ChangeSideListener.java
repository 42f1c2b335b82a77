/* Stand-in for the page-curl renderer library's ChangeSideListener: turns the viewer to a page. */
package net.cynelin.pagecurl;

public interface ChangeSideListener {
    void setPage(int page);
}
