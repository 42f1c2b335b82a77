/*
 * Menu entry view whose children come from its layout: setItem fills the icon and title, and
 * setCounter sets a count badge that only shows for counts above zero.
 */
package net.cynelin.pagetoflip.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cynelin.pagetoflip.R;

/**
 * One menu entry (layout viewer_menu_item): icon, title and a counter that is hidden at 0.
 */
public class CustomMenuItem extends LinearLayout {

    public CustomMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Package-private: called from the handlers' createItem, which the MenuAnimator reaches
     * through its create callback.
     */
    void setItem(int imgResId, String title) {
        ((ImageView) findViewById(R.id.custom_menu_item_icon)).setImageResource(imgResId);
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    public void setCounter(int count) {
        TextView counter = (TextView) findViewById(R.id.counter);
        counter.setText(String.valueOf(count));
        // GONE rather than INVISIBLE, so a hidden counter takes no room; setCounter(0) hides it,
        // setCounter(3) shows "3".
        counter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
