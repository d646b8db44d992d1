/*
 * Connects the dialog to its list: the constructor finds the list view, puts it in mList and
 * forwards item clicks to onItemClicked, and unbind undoes both.
 */
package com.brivibex.elstat.app.dialog.commissioning;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class CommissioningChoiceDialog_ViewBinding implements Unbinder
{
  private CommissioningChoiceDialog target;

  private View listView;

  public CommissioningChoiceDialog_ViewBinding(CommissioningChoiceDialog target, View source)
  {
    this.target = target;

    View view;
    // The view is required, so a layout without this id fails the binding.
    view = Utils.findRequiredView(source, R.id.list, "field 'mList' and method 'onItemClicked'");
    target.mList = Utils.castView(view, R.id.list, "field 'mList'", ListView.class);
    // Kept so unbind can detach the click listener after mList has been cleared.
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
      {
        // Only the position is forwarded; the row id is dropped.
        target.onItemClicked(position);
      }
    });
  }

  @Override
  public void unbind()
  {
    CommissioningChoiceDialog target = this.target;
    // A second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
