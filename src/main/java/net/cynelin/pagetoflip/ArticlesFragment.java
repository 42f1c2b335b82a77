/*
 * Reads the articles JSON from the default shared preferences and shows one title per row. An
 * entry that is a JSON object shows its "title" field; any other entry shows as text.
 */
package net.cynelin.pagetoflip;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the stored shop articles (JSON array under "HOT_SPOT_ARTICLE_SP_KEY") by title.
 */
public class ArticlesFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is not null here, because ListFragment has already built its list view in
        // onCreateView.
        getView().setBackgroundResource(R.color.viewer_overlay_bg);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        try {
            // A missing key falls back to an empty array, which leaves the list empty.
            JSONArray articles = new JSONArray(PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString("HOT_SPOT_ARTICLE_SP_KEY", "[]"));
            for (int i = 0; i < articles.length(); i++) {
                JSONObject article = articles.optJSONObject(i);
                // An object entry with no title shows as a blank row.
                adapter.add(article != null ? article.optString("title") : articles.optString(i));
            }
        } catch (JSONException e) {
            // Unreadable articles show as none.
        }
        setListAdapter(adapter);
    }
}
