/*
 * Links the page-number menu's selection state to bookmarks: a page counts as selected when a
 * bookmark exists for the current document and that page. The controller keeps its own
 * BookmarkList from the activity's loader (id 18273) and tells its listener after each load.
 * Toggling a page inserts or deletes a provider row. The provider's change notification makes the
 * loader reload, which calls the listener again.
 */
package net.cynelin.pagetoflip.bookmark;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.menu.AbstractPageNumberController;

public class BookmarkPageNumberController extends AbstractPageNumberController implements LoaderManager.LoaderCallbacks<BookmarkList> {

    private BookmarkList mBookmarks;

    public BookmarkPageNumberController(Context context) {
        // The context must be a FragmentActivity, or this cast throws.
        super(context);
        ((FragmentActivity) context).getSupportLoaderManager().initLoader(18273, null, this);
    }

    @Override
    public boolean isPageNumberSelected(int pageNumber) {
        // A page reads as unselected until the first load arrives. The key bookmark matches by
        // document id and page number through Bookmark.equals.
        return (mBookmarks != null) && mBookmarks.contains(new Bookmark(mContext, mDocumentId, pageNumber));
    }

    @Override
    public void changePageNumberSelection(int pageNumber, boolean isSelected) {

        ContentResolver contentResolver = mContext.getContentResolver();

        String providerName = mContext.getPackageName() + ".bookmarks";

        Uri baseUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(providerName).build();

        if (isSelected) {

            // The document is needed to build the page thumbnail path.
            Document document = Document.get(mContext, mDocumentId);

            ContentValues values = new ContentValues();
            values.put(BookmarkProvider.KEY_DOCUMENT_ID, mDocumentId);
            values.put(BookmarkProvider.KEY_PAGE_NUMBER, pageNumber);
            values.put(BookmarkProvider.KEY_DATE, System.currentTimeMillis());
            // The image URI is the document base URI, a slash, then the page's thumbnail URI. No
            // title is put, so the column stays null.
            values.put(BookmarkProvider.KEY_IMAGE_URI, document.getBaseUri(mContext) + "/" + document.getPage(pageNumber).getThumbnailUri());
            // The provider inserts with replace, so bookmarking an already bookmarked page
            // overwrites that row with a new date.
            contentResolver.insert(baseUri, values);
        } else {
            // This is the same condition as Bookmark.delete with the operands swapped: it removes
            // the one row for this document and page.
            String selection = mDocumentId + " = " + BookmarkProvider.KEY_DOCUMENT_ID + " AND " + pageNumber + " = " + BookmarkProvider.KEY_PAGE_NUMBER;
            contentResolver.delete(baseUri, selection, null);
        }
    }

    @Override
    public Loader<BookmarkList> onCreateLoader(int id, Bundle args) {
        // The loader returns bookmarks for every document. Matching against mDocumentId happens
        // later, in isPageNumberSelected.
        return new BookmarkLoader(mContext);
    }

    @Override
    public void onLoadFinished(Loader<BookmarkList> loader, BookmarkList data) {
        mBookmarks = data;
        if (mOnPageNumberSelectionChangeListener != null) {
            mOnPageNumberSelectionChangeListener.onPageNumberSelectionChange();
        }
    }

    @Override
    public void onLoaderReset(Loader<BookmarkList> loader) {

    }
}
