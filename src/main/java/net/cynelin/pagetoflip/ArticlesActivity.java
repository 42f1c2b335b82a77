/*
 * Hosts the list of stored shop articles as the whole content of the activity.
 */
package net.cynelin.pagetoflip;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The bookcase's shop: the stored articles.
 */
public class ArticlesActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager, so adding one
        // here as well would stack two lists.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ArticlesFragment()).commit();
        }
    }
}
