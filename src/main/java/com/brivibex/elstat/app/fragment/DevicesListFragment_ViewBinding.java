/*
 * Finds the list and device-count views in an inflated layout, assigns them to the fragment's
 * fields, and clears those fields again on unbind.
 */
package com.brivibex.elstat.app.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class DevicesListFragment_ViewBinding implements Unbinder {
  private DevicesListFragment target;

  public DevicesListFragment_ViewBinding(DevicesListFragment target, View source) {
    this.target = target;

    // Throws if a view with this id is missing or has another type, naming the field in the
    // message.
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", ListView.class);
    target.mDevicesNumber = Utils.findRequiredViewAsType(source, R.id.devices_number, "field 'mDevicesNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    DevicesListFragment target = this.target;
    // Unbinding works only once; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mDevicesNumber = null;
  }
}
