/*
 * Binds one grid item to its views. Content items show a one-based page number and a thumbnail
 * loaded with the document's pass bytes, and header items show their text. A content holder is the
 * click listener for both its row and its delete button. Delete opens BookmarkDeleteDialogFragment
 * with the bookmark as an argument through the dialog starter, and any other click goes to
 * OnBookmarkClickListener.
 */
package net.cynelin.pagetoflip.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Pablo;

import net.cynelin.pagetoflip.R;
import net.cynelin.pagetoflip.clickhandlers.DialogFragmentStarter;
import net.cynelin.pagetoflip.crypt.CryptUtils;

public class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    OnBookmarkClickListener mOnBookmarkClickListener;
    DialogFragmentStarter mDialogFragmentStarter;
    Bookmark mBookmark;


    public BookmarkViewHolder(View itemView) {
        super(itemView);
    }

    public void bindItem(Context context, DialogFragmentStarter dialogFragmentStarter, OnBookmarkClickListener onBookmarkClickListener, BookmarkGridItem item) {
        // The type comes from the adapter's getItemViewType. Header holders never set the bookmark
        // or listeners and get no click handlers.
        if (getItemViewType() == BookmarkStickyHeaderGridAdapter.VIEW_TYPE_CONTENT) {
            mBookmark = item.bookmark;
            mOnBookmarkClickListener = onBookmarkClickListener;
            mDialogFragmentStarter = dialogFragmentStarter;
            TextView textView = (TextView) itemView.findViewById(R.id.bookmark_text);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.bookmark_image);
            itemView.findViewById(R.id.bookmark_delete).setOnClickListener(this);
            // Page numbers are stored zero-based, so page 0 shows as "1".
            textView.setText("" + (mBookmark.pageNumber + 1));
            byte[] passBytes = CryptUtils.getDocumentPassBytes(context, mBookmark.document);
            Pablo.with(context, passBytes).load(mBookmark.imageUri).into(imageView);
            itemView.setOnClickListener(this);
        } else {
            TextView textView = (TextView) itemView.findViewById(R.id.text);
            textView.setText(item.text);
        }
    }

    void onDeleteClick() {
        Bundle args = new Bundle();
        // Bookmark is Parcelable, so it can travel in the fragment arguments and be read back
        // under Bookmark.KEY.
        args.putParcelable(Bookmark.KEY, mBookmark);
        BookmarkDeleteDialogFragment dialogFragment = (BookmarkDeleteDialogFragment) BookmarkDeleteDialogFragment.instantiate(itemView.getContext(), BookmarkDeleteDialogFragment.class.getName(), args);
        mDialogFragmentStarter.showDialogFragment(dialogFragment, BookmarkDeleteDialogFragment.class.getName());
    }

    @Override
    public void onClick(View v) {
        // The delete button and the row share this listener, and the view id tells them apart.
        if (v.getId() == R.id.bookmark_delete) {
            onDeleteClick();
        } else {
            mOnBookmarkClickListener.onBookmarkClick(v, mBookmark);
        }
    }


    public interface OnBookmarkClickListener {
        void onBookmarkClick(View view, Bookmark bookmark);
    }
}
