/*
 * Loads one document's bookmarks through a loader and lists them as "page N" rows. On a click it
 * hands the bookmark's zero-based page number to the listener set by the host. The loaded list is
 * kept so that a row position maps back to its bookmark.
 */
package net.cynelin.pagetoflip.bookmark;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.cynelin.pagetoflip.R;
import net.cynelin.pagetoflip.ThumbnailsFragment;

/**
 * The bookmarked pages of the document of argument "documentId"; a click turns the viewer to
 * that page through the listener.
 */
public class BookmarkViewerFragment extends ListFragment implements LoaderManager.LoaderCallbacks<BookmarkList> {

    /**
     * Must be set through setListener before any row is clicked, since onListItemClick calls it
     * unconditionally.
     */
    private ThumbnailsFragment.OnThumbnailClickListener mListener;
    /**
     * Holds the same order as the adapter rows, because both come from one pass over the loaded
     * list.
     */
    private BookmarkList mBookmarks;

    public void setListener(ThumbnailsFragment.OnThumbnailClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setBackgroundResource(R.color.viewer_overlay_bg);
        // Loader id 0 is the only one. initLoader reuses an existing loader, for example after a
        // configuration change, instead of loading again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<BookmarkList> onCreateLoader(int id, Bundle args) {
        // The "documentId" argument selects the document; when it is absent, getLong returns 0.
        return new BookmarkLoader(getActivity(), getArguments().getLong("documentId"));
    }

    @Override
    public void onLoadFinished(Loader<BookmarkList> loader, BookmarkList bookmarks) {
        mBookmarks = bookmarks;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        for (Bookmark bookmark : bookmarks) {
            // Shown one-based: pageNumber 0 appears as page 1.
            adapter.add(getString(R.string.viewer_page_d, bookmark.pageNumber + 1));
        }
        setListAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<BookmarkList> loader) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes mBookmarks directly because rows were added in list order.
        mListener.onThumbnailClick(mBookmarks.get(position).pageNumber);
    }
}
