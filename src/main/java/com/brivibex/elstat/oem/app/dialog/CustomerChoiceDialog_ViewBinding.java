/*
 * Binds CustomerChoiceDialog's list view into mList and forwards row clicks to onItemClicked by
 * position; unbind clears the field and the listener.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class CustomerChoiceDialog_ViewBinding implements Unbinder {
  private CustomerChoiceDialog target;

  /**
   * Held so that unbind can detach the click listener.
   */
  private View view2131755255;

  public CustomerChoiceDialog_ViewBinding(final CustomerChoiceDialog target, View source) {
    this.target = target;

    View view;
    // Throws if no view with this ID exists under source; castView checks that its type is
    // ListView.
    view = Utils.findRequiredView(source, R.id.list, "field 'mList' and method 'onItemClicked'");
    target.mList = Utils.castView(view, R.id.list, "field 'mList'", ListView.class);
    view2131755255 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Passes only the clicked position to the dialog.
        target.onItemClicked(p2);
      }
    });
  }

  @Override
  public void unbind() {
    CustomerChoiceDialog target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;

    ((AdapterView<?>) view2131755255).setOnItemClickListener(null);
    view2131755255 = null;
  }
}
