/*
 * Narrows the thumbnail grid to pages whose text in search.xml contains the search text, ignoring
 * case. A search field sits above the grid. Each search runs on a background thread, replaces
 * mPages, refreshes the inherited adapter and reports the text and hit count to the listener. A
 * saved search text is searched again each time the view is created.
 */
package net.cynelin.pagetoflip;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.cynelin.pagetoflip.content.Document;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Searches the document's search.xml (<search><page index="0">words</page>...</search>) and shows
 * the pages that contain the text; a hit turns the viewer to its page.
 */
public class SearchFragment extends ThumbnailsFragment {

    public interface OnSearchListener {
        void onSearched(String searchText, int searchCount);
    }

    /**
     * Told after each search finishes.
     */
    private OnSearchListener mOnSearchListener;
    private String mSearchText;

    @Override
    public void setDocument(Document document) {
        // The superclass fills mPages with every page, so it is cleared here.
        super.setDocument(document);
        // No hits before a search.
        mPages.clear();
    }

    /**
     * Must be set before onCreateView to be searched at once.
     */
    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.viewer_overlay_bg);
        EditText searchText = new EditText(getActivity());
        searchText.setHint(R.string.viewer_search_hint);
        searchText.setSingleLine();
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action, not just the search key, starts a search.
                search(v.getText().toString());
                return true;
            }
        });
        layout.addView(searchText);
        // The superclass creates mAdapter here, and each search's onPostExecute then refreshes it.
        layout.addView(super.onCreateView(inflater, layout, savedInstanceState));
        // The last search is shown again.
        if (mSearchText != null) {
            searchText.setText(mSearchText);
            search(mSearchText);
        }
        return layout;
    }

    private void search(final String text) {
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, List<Integer>>() {
            @Override
            protected List<Integer> doInBackground(Void... params) {
                List<Integer> hits = new ArrayList<Integer>();
                // Both sides are lowercased, so "APPLE" matches "Red apple".
                String needle = text.toLowerCase();
                // Blank text gives no hits and reads no file. The listener is still told, with a
                // count of 0.
                if (needle.trim().isEmpty()) return hits;
                try {
                    InputStream in = PageDownloadFragment.open(context, mDocument, "search.xml");
                    try {
                        XmlPullParser parser = Xml.newPullParser();
                        parser.setInput(in, "UTF-8");
                        int index = -1;
                        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                            if (event == XmlPullParser.START_TAG && "page".equals(parser.getName())) {
                                // Each page start tag records its index, and the following text is
                                // checked against it.
                                index = Integer.parseInt(parser.getAttributeValue(null, "index"));
                            } else if (event == XmlPullParser.TEXT && index > -1 && parser.getText().toLowerCase().contains(needle)) {
                                hits.add(index);
                                // Resetting the index stops later text of the same page from
                                // adding it twice. For example, <page index="3">Red apple</page>
                                // searched for "apple" gives [3].
                                index = -1;
                            } else if (event == XmlPullParser.END_TAG) {
                                // The index is cleared at any end tag, so text outside a page is
                                // never counted.
                                index = -1;
                            }
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException | XmlPullParserException e) {
                    // A read or parse failure shows no hits rather than a partial list.
                    hits.clear();
                }
                return hits;
            }

            @Override
            protected void onPostExecute(List<Integer> hits) {
                // Runs on the main thread, so the list behind the adapter is changed only there.
                mPages.clear();
                mPages.addAll(hits);
                mAdapter.notifyDataSetChanged();
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearched(text, hits.size());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
