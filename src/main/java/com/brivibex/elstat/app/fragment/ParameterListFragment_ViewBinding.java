/*
 * Binds a ParameterListFragment to its inflated layout. The constructor looks up the list view and
 * two buttons, stores the list in the fragment and sends each button's debounced clicks to a
 * fragment method. unbind reverses all of this and may run only once.
 */
package com.brivibex.elstat.app.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class ParameterListFragment_ViewBinding implements Unbinder {
  private ParameterListFragment target;

  /**
   * Kept so that unbind can remove this button's click listener after target has been cleared.
   */
  private View viewResetAllToDefault;

  private View viewApplyChanges;

  public ParameterListFragment_ViewBinding(final ParameterListFragment target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    // findRequiredView throws if the id is absent from the layout, so a layout without either
    // button fails here when binding, not later on a click.
    view = Utils.findRequiredView(source, R.id.reset_all_to_default, "method 'onResetAllToDefaultClicked'");
    viewResetAllToDefault = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onResetAllToDefaultClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.apply_changes, "method 'onApplyChangesClicked'");
    viewApplyChanges = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onApplyChangesClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ParameterListFragment target = this.target;
    // The first call nulls target, so a second call to unbind fails here instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    viewResetAllToDefault.setOnClickListener(null);
    viewResetAllToDefault = null;
    viewApplyChanges.setOnClickListener(null);
    viewApplyChanges = null;
  }
}
