/* Stand-in for the page-curl renderer library's ActivityProvider: who starts activities for a screen. */
package net.cynelin.pagecurl;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public interface ActivityProvider {
    FragmentActivity getActivity();

    void startActivityForResult(Intent intent, int requestCode);
}
