/*
 * Builds a vertical overlay in code, one TextView per tutorial string resource over the viewer
 * overlay background, and closes itself on any tap by popping the fragment back stack. It uses no
 * layout file and keeps no state between creations.
 */
package net.cynelin.pagetoflip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Overlay with the tutorial texts; a tap closes it.
 */
public class TutorialFragment extends Fragment {

    /**
     * The paragraphs appear in this order. Adding a resource id here adds a paragraph, and nothing
     * else needs to change.
     */
    private static final int[] TEXTS = {R.string.tutorial_document_overview, R.string.tutorial_table_of_contents,
            R.string.tutorial_search, R.string.tutorial_download};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.viewer_overlay_bg);
        // 16 dp converted to pixels; on a screen with density 2.0 this is 32 px. It is used around
        // the whole layout and under each paragraph.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        for (int text : TEXTS) {
            TextView view = new TextView(getActivity());
            view.setText(text);
            // Bottom padding only, so paragraphs are spaced apart without extra space above the
            // first one.
            view.setPadding(0, 0, 0, padding);
            layout.addView(view);
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the top back-stack transaction, so this tap only closes the overlay when
                // the overlay was shown as a back-stack entry.
                getFragmentManager().popBackStack();
            }
        });
        return layout;
    }
}
