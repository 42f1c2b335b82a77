/*
 * Builds a grid of page thumbnails in code from a list of page indexes, which subclasses can
 * narrow. Each cell loads its thumbnail through the Picasso for the document's pass, so encrypted
 * documents are decrypted as they load. A click reports the page index, not the grid position, to
 * the listener.
 */
package net.cynelin.pagetoflip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Pablo;

import java.util.ArrayList;
import java.util.List;

import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.crypt.CryptUtils;

/**
 * Grid of the document's page thumbnails; a click reports the page to the listener.
 */
public class ThumbnailsFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnThumbnailClickListener {
        void onThumbnailClick(int page);
    }

    /**
     * Must be set through setDocument before the view is created.
     */
    protected Document mDocument;
    /** The pages shown, all of the document's by default. */
    protected final List<Integer> mPages = new ArrayList<Integer>();
    /**
     * Protected so that subclasses can refresh the grid after changing mPages.
     */
    protected BaseAdapter mAdapter;
    /**
     * Must be set before the first click, because onItemClick calls it directly.
     */
    private OnThumbnailClickListener mListener;

    public void setDocument(Document document) {
        mDocument = document;
        mPages.clear();
        // Fills mPages with 0 to pageCount - 1. For example, 3 pages give [0, 1, 2].
        for (int i = 0; i < document.getPageCount(); i++) {
            mPages.add(i);
        }
    }

    public void setOnThumbnailClickListener(OnThumbnailClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(GridView.AUTO_FIT);
        // Columns are 100 dp wide, and AUTO_FIT fits as many as the width allows.
        grid.setColumnWidth((int) (100 * getResources().getDisplayMetrics().density));
        grid.setBackgroundResource(R.color.viewer_overlay_bg);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public Integer getItem(int position) {
                return mPages.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The page index also serves as the row id.
                return mPages.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout cell = (LinearLayout) convertView;
                // New cells get an image 120 dp tall over a page label. A recycled cell keeps both
                // views and only gets new contents.
                if (cell == null) {
                    cell = new LinearLayout(parent.getContext());
                    cell.setOrientation(LinearLayout.VERTICAL);
                    cell.addView(new ImageView(parent.getContext()), LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) (120 * getResources().getDisplayMetrics().density));
                    cell.addView(new TextView(parent.getContext()));
                }
                int page = getItem(position);
                // The document's pass bytes pick the Picasso instance. With a pass, that instance
                // decrypts the file.
                Pablo.with(getActivity(), CryptUtils.getDocumentPassBytes(getActivity(), mDocument))
                        .load(mDocument.getBaseUri(getActivity()) + "/" + mDocument.getPage(page).getThumbnailUri())
                        .into((ImageView) cell.getChildAt(0));
                ((TextView) cell.getChildAt(1)).setText(getString(R.string.viewer_page_d, page + 1));
                return cell;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps position to page. For example, with mPages [3, 7], position 1 reports page 7.
        mListener.onThumbnailClick(mPages.get(position));
    }
}
