/*
 * Connects ConfigurationIdChoiceDialog to its layout. It finds the list view, stores it in mList
 * and routes item clicks to onItemClicked with the row position; unbind undoes both.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class ConfigurationIdChoiceDialog_ViewBinding implements Unbinder {
  private ConfigurationIdChoiceDialog target;

  /**
   * Kept so that unbind can remove the click listener after target.mList is cleared.
   */
  private View view2131755255;

  public ConfigurationIdChoiceDialog_ViewBinding(final ConfigurationIdChoiceDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the source has no view with this ID; castView then checks that the view is a
    // ListView.
    view = Utils.findRequiredView(source, R.id.list, "field 'mList' and method 'onItemClicked'");
    target.mList = Utils.castView(view, R.id.list, "field 'mList'", ListView.class);
    view2131755255 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is forwarded; the clicked view and the row ID are ignored.
        target.onItemClicked(p2);
      }
    });
  }

  @Override
  public void unbind() {
    ConfigurationIdChoiceDialog target = this.target;
    // A second unbind call fails here, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;

    ((AdapterView<?>) view2131755255).setOnItemClickListener(null);
    view2131755255 = null;
  }
}
