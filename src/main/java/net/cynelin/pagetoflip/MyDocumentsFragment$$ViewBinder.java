/*
 * Binds MyDocumentsFragment's table, empty-state view, sort-order button and drop-down to their
 * views, and sends the sort button's clicks to onSortOrderClick. findRequiredView fails when an id
 * is missing from the layout. unbind clears all four fields, so the fragment keeps no views after
 * its view is gone.
 */
package net.cynelin.pagetoflip;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.cynelin.pagetoflip.layout.DropDownView;

public class MyDocumentsFragment$$ViewBinder<T extends net.cynelin.pagetoflip.MyDocumentsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tableView, "field 'mTableView'");
    target.mTableView = finder.castView(view, R.id.tableView, "field 'mTableView'");
    view = finder.findRequiredView(source, R.id.no_documents, "field 'noDocumentsView'");
    // The field is a plain View, so no cast is needed.
    target.noDocumentsView = view;
    view = finder.findRequiredView(source, R.id.sort_order_button, "field 'mSortOrderButton' and method 'onSortOrderClick'");
    target.mSortOrderButton = finder.castView(view, R.id.sort_order_button, "field 'mSortOrderButton'");
    // The view just bound as the sort button also takes the click listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSortOrderClick();
      }
    });
    view = finder.findRequiredView(source, R.id.sort_order_dropdown, "field 'mSortOrderDropDown'");
    target.mSortOrderDropDown = finder.<DropDownView>castView(view, R.id.sort_order_dropdown, "field 'mSortOrderDropDown'");
  }

  @Override public void unbind(T target) {
    target.mTableView = null;
    target.noDocumentsView = null;
    target.mSortOrderButton = null;
    target.mSortOrderDropDown = null;
  }
}
