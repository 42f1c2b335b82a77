/*
 * Turns a BookmarkList into a flat list of grid items for a SuperSLiM layout manager. When headers
 * are visible, a header item goes in front of each run of bookmarks with the same document title.
 * Every item records the position where its section starts, and onBindViewHolder copies that into
 * GridSLM layout params so the layout manager can group the section under its header. Click and
 * dialog callbacks are passed on to each view holder at bind time.
 */
package net.cynelin.pagetoflip.bookmark;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tonicartos.superslim.GridSLM;

import java.util.ArrayList;

import net.cynelin.pagetoflip.R;
import net.cynelin.pagetoflip.clickhandlers.DialogFragmentStarter;

public class BookmarkStickyHeaderGridAdapter extends RecyclerView.Adapter<BookmarkViewHolder> {

    /**
     * The view type for the title items that setBookmarks inserts in front of each section.
     */
    public static final int VIEW_TYPE_HEADER = 1;

    /**
     * Default view type.
     */
    public static final int VIEW_TYPE_CONTENT = 0;

    private final Context mContext;
    private final BookmarkViewHolder.OnBookmarkClickListener mOnBookmarkClickListener;
    private final ArrayList<BookmarkGridItem> mItems;
    private final DialogFragmentStarter mDialogFragmentStarter;
    private final boolean mHeadersVisible;

    public BookmarkStickyHeaderGridAdapter(Context context, BookmarkViewHolder.OnBookmarkClickListener onBookmarkClickListener, DialogFragmentStarter dialogFragmentStarter, boolean headersVisible) {
        mContext = context;
        mOnBookmarkClickListener = onBookmarkClickListener;
        mDialogFragmentStarter = dialogFragmentStarter;
        mHeadersVisible = headersVisible;
        mItems = new ArrayList<>();
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_HEADER) {
            return new BookmarkViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bookmark_grid_header, parent, false));
        } else {
            return new BookmarkViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bookmark_grid_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        BookmarkGridItem item = mItems.get(position);
        View itemView = holder.itemView;
        holder.bindItem(mContext, mDialogFragmentStarter, mOnBookmarkClickListener, item);
        GridSLM.LayoutParams lp = new GridSLM.LayoutParams(itemView.getLayoutParams());

        // Overrides xml attrs, could use different layouts too.
        if (position == item.sectionFirstPosition) {
            lp.setSlm(GridSLM.ID);
            lp.headerEndMarginIsAuto = true;
            lp.headerStartMarginIsAuto = true;
            lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        }
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Sections follow runs of adjacent bookmarks. A title that comes back later, after another
     * title, starts a new section with its own header. Each bookmark's document must be non-null,
     * since its title is read.
     */
    public void setBookmarks(BookmarkList bookmarkList) {
        mItems.clear();
        int sectionFirstPosition = 0;
        String lastHeader = "";
        int headerCount = 0;


        // Example with titles A, A, B and headers on: at i=0 the section starts at 0 (header at 0,
        // bookmarks at 1 and 2); at i=2 it starts at 2+1=3 (header at 3, bookmark at 4). With
        // headers off the sections start at 0 and 2.
        for (int i = 0; i < bookmarkList.size(); i++) {
            Bookmark item = bookmarkList.get(i);
            String header = item.document.getTitle();
            if (!TextUtils.equals(lastHeader, header)) {
                lastHeader = header;
                // sectionFirstPosition counts only the headers that are shown, so without
                // headers it is the section's first bookmark.
                sectionFirstPosition = i + headerCount;
                if (mHeadersVisible) {
                    headerCount += 1;
                    mItems.add(new BookmarkGridItem(sectionFirstPosition, true, null, header));
                }
            }
            mItems.add(new BookmarkGridItem(sectionFirstPosition, false, item, null));
        }
        // The whole list is rebuilt, so every item is reported as changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

}
