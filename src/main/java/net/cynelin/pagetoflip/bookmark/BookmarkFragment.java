/*
 * Shows every bookmark in a sectioned grid. onCreateView starts a BookmarkLoader and attaches a
 * sticky-header adapter, then onLoadFinished refills the adapter and toggles the empty-state view.
 * The fragment passes itself to the adapter as both the click listener and the dialog starter. A
 * bookmark click opens that bookmark's document at the bookmarked page.
 */
package net.cynelin.pagetoflip.bookmark;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tonicartos.superslim.LayoutManager;

import net.cynelin.pagecurl.ActivityProvider;
import net.cynelin.pagetoflip.BaseFragment;
import net.cynelin.pagetoflip.R;
import net.cynelin.pagetoflip.clickhandlers.DialogFragmentStarter;
import net.cynelin.pagetoflip.clickhandlers.OnDocumentDownloadClickHandler;
import net.cynelin.pagetoflip.clickhandlers.OnDocumentOpenClickHandler;
import net.cynelin.pagetoflip.clickhandlers.OnDocumentPurchaseClickHandler;

public class BookmarkFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<BookmarkList>, DialogFragmentStarter, ActivityProvider, BookmarkViewHolder.OnBookmarkClickListener {
    private BookmarkStickyHeaderGridAdapter mAdapter;
    private View mNoContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // restartLoader drops any earlier loader with id 1234 and loads again each time the view
        // is created. The loader has no document id and no comparator, so it returns all bookmarks
        // in provider order.
        getLoaderManager().restartLoader(1234, null, this);
        View contentView = inflater.inflate(R.layout.bookmark_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        mNoContentView = contentView.findViewById(R.id.no_bookmarks);
        LayoutManager layoutManager = new LayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The final true turns on header items, one per run of bookmarks that share a document
        // title.
        mAdapter = new BookmarkStickyHeaderGridAdapter(getActivity(), this, this, true);
        recyclerView.setAdapter(mAdapter);
        return contentView;
    }

    @Override
    public Loader<BookmarkList> onCreateLoader(int id, Bundle args) {
        return new BookmarkLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<BookmarkList> loader, BookmarkList data) {
        mAdapter.setBookmarks(data);
        // The "no bookmarks" view shows only when the loaded list is empty.
        mNoContentView.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Nothing is released here, because setBookmarks copies the list into the adapter's own item
     * list.
     */
    @Override
    public void onLoaderReset(Loader<BookmarkList> loader) {

    }


    @Override
    public void showDialogFragment(DialogFragment dialogFragment, String tag) {
        dialogFragment.show(getFragmentManager(), tag);
    }

    @Override
    public void onBookmarkClick(View v, Bookmark bookmark) {

        OnDocumentPurchaseClickHandler purchaseClickHandler = new OnDocumentPurchaseClickHandler(getActivity(), this, bookmark.document, this);
        OnDocumentDownloadClickHandler downloadClickHandler = new OnDocumentDownloadClickHandler(getActivity(), this, bookmark.document, this);
        // The page number is passed so the document opens at the bookmarked page. The purchase and
        // download handlers are handed to the open handler, which then runs directly with the
        // clicked view.
        OnDocumentOpenClickHandler documentOpenClickHandler = new OnDocumentOpenClickHandler(getActivity(), bookmark.document, this, purchaseClickHandler, downloadClickHandler, this, null, bookmark.pageNumber);
        documentOpenClickHandler.onClick(v);
    }
}
