/*
 * Binds an ItemList of categories and documents to grid cells. Each cell gets a title, a cover
 * image and a progress bar that shows while the document is downloading. A click on a category
 * starts a nested BrowserFragment through the fragment starter and adds it to the back stack. A
 * click on a document goes to an open handler, which is given purchase and download handlers so it
 * can ask the user to buy or fetch the document first. The three setters must be called before any
 * cell is clicked.
 */
package net.cynelin.pagetoflip;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Pablo;

import net.cynelin.pagecurl.ActivityProvider;
import net.cynelin.pagetoflip.clickhandlers.DialogFragmentStarter;
import net.cynelin.pagetoflip.clickhandlers.FragmentStarter;
import net.cynelin.pagetoflip.clickhandlers.OnDocumentDownloadClickHandler;
import net.cynelin.pagetoflip.clickhandlers.OnDocumentOpenClickHandler;
import net.cynelin.pagetoflip.clickhandlers.OnDocumentPurchaseClickHandler;
import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.content.Item;
import net.cynelin.pagetoflip.content.ItemList;
import net.cynelin.pagetoflip.network.zip.DocumentDownloadManager;

/**
 * Cells of the bookcase grid: cover and title. A category cell opens a BrowserFragment for it on
 * the back stack, a document cell opens the document (or asks to buy or download it first).
 */
public class CategoryDocumentAdapter extends BaseAdapter {
    /**
     * Used both for image loading and for building the click handlers.
     */
    private final Context mContext;
    /**
     * Never null: changeItems swaps a null list for an empty one.
     */
    private ItemList mItems = new ItemList();
    /**
     * Starts the nested category browser when a category cell is clicked.
     */
    private FragmentStarter mFragmentStarter;
    private ActivityProvider mActivityProvider;
    private DialogFragmentStarter mDialogFragmentStarter;

    public CategoryDocumentAdapter(Context context) {
        mContext = context;
    }

    public void setFragmentStarter(FragmentStarter fragmentStarter) {
        mFragmentStarter = fragmentStarter;
    }

    public void setActivityProvider(ActivityProvider activityProvider) {
        mActivityProvider = activityProvider;
    }

    public void setDialogFragmentStarter(DialogFragmentStarter dialogFragmentStarter) {
        mDialogFragmentStarter = dialogFragmentStarter;
    }

    public void changeItems(ItemList items) {
        mItems = items != null ? items : new ItemList();
        // Redraws the grid with the new list.
        notifyDataSetChanged();
    }

    /** The item with this id, a document winning over a category with the same id; null if none. */
    public Item getItemForId(long id) {
        // Keeps the last category match and returns a document at once. For example, with a
        // category of id 5 followed by a document of id 5, the document is returned.
        Item found = null;
        for (Item item : mItems) {
            if (item.getId() != id) continue;
            if (item instanceof Document) return item;
            found = item;
        }
        return found;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, so every part of the cell, the click listener included, is
        // set again below.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.bookcase_cell, parent, false);
        final Item item = getItem(position);
        ((TextView) cell.findViewById(R.id.title)).setText(item.getTitle());
        ImageView cover = (ImageView) cell.findViewById(R.id.cover);
        // A cover URI that is null or has no characters shows the placeholder without a load.
        if (item.getCoverUri() == null || item.getCoverUri().length() == 0) {
            cover.setImageResource(R.drawable.bookcase_cover_placeholder);
        } else {
            // Covers are loaded with no pass, so they share the single unencrypted Picasso
            // instance.
            Pablo.with(mContext, null).load(item.getCoverUri()).placeholder(R.drawable.bookcase_cover_placeholder).into(cover);
        }
        // Categories can share ids with documents, so only a Document whose id is among the active
        // downloads shows progress.
        boolean downloading = DocumentDownloadManager.getIds().contains(item.getId()) && item instanceof Document;
        cell.findViewById(R.id.progress_bar).setVisibility(downloading ? View.VISIBLE : View.GONE);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured per bind, so a reused cell always opens the item it is
                // showing now.
                onItemClick(v, item);
            }
        });
        return cell;
    }

    private void onItemClick(View v, Item item) {
        if (item instanceof Document) {
            Document document = (Document) item;
            // Both handlers are built fresh for each click around the same document and are passed
            // to the open handler.
            OnDocumentPurchaseClickHandler purchase = new OnDocumentPurchaseClickHandler(mContext, mDialogFragmentStarter, document, mActivityProvider);
            OnDocumentDownloadClickHandler download = new OnDocumentDownloadClickHandler(mContext, mDialogFragmentStarter, document, mActivityProvider);
            new OnDocumentOpenClickHandler(mContext, document, mActivityProvider, purchase, download, mDialogFragmentStarter, null, 0).onClick(v);
        } else {
            // Fragment.instantiate creates the fragment through its no-argument constructor. The
            // category id is then set on it directly.
            BrowserFragment fragment = (BrowserFragment) Fragment.instantiate(mContext, BrowserFragment.class.getName());
            fragment.setCategoryId(item.getId());
            // Adding to the back stack lets Back return to the parent category.
            mFragmentStarter.startFragment(fragment, true);
        }
    }
}
