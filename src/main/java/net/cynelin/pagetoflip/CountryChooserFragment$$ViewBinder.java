/*
 * Binds the country list and next button of a CountryChooserFragment to their views and sends
 * next-button clicks to onNextClick; unbind clears both fields once the view is gone.
 */
package net.cynelin.pagetoflip;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class CountryChooserFragment$$ViewBinder<T extends net.cynelin.pagetoflip.CountryChooserFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.country_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.country_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.next, "field 'mNextButton'");
    target.mNextButton = finder.castView(view, R.id.next, "field 'mNextButton'");
    // The debouncing listener filters rapid repeat clicks, so one tap runs onNextClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mNextButton = null;
  }
}
