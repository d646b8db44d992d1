/*
 * Connects a DeviceItemViewHolder's view fields to the child views of an inflated device row, and
 * later releases them. The constructor finds each field's view by resource id inside the source
 * view and casts it to the field's type. A required view that is missing or has the wrong type
 * makes the lookup fail. unbind clears every field and the stored target, so it can run only once
 * per binding.
 */
package com.brivibex.elstat.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class DevicesAdapter$DeviceItemViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound; it is set to null by unbind, which marks the bindings as cleared.
   */
  private DevicesAdapter.DeviceItemViewHolder target;

  public DevicesAdapter$DeviceItemViewHolder_ViewBinding(DevicesAdapter.DeviceItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup passes the field's name in its description, so a failed lookup reports which
    // field had no matching view.
    target.rssi = Utils.findRequiredViewAsType(source, R.id.rssi, "field 'rssi'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.connectionStateIcon = Utils.findRequiredViewAsType(source, R.id.connection_state_icon, "field 'connectionStateIcon'", ImageView.class);
    target.connectionStateText = Utils.findRequiredViewAsType(source, R.id.connection_state_text, "field 'connectionStateText'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.syncProgressBar, "field 'progressBar'", ProgressBar.class);
    target.boxesGroup = Utils.findRequiredViewAsType(source, R.id.boxes_group, "field 'boxesGroup'", LinearLayout.class);
    target.infoGroup = Utils.findRequiredViewAsType(source, R.id.info_group, "field 'infoGroup'", LinearLayout.class);
    target.outOfRangeInfo = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'outOfRangeInfo'", TextView.class);
    target.buttonBuzzer = Utils.findRequiredViewAsType(source, R.id.button_buzzer, "field 'buttonBuzzer'", ImageView.class);
    target.buttonLight = Utils.findRequiredViewAsType(source, R.id.button_light, "field 'buttonLight'", ImageView.class);
  }

  @Override
  public void unbind() {
    DevicesAdapter.DeviceItemViewHolder target = this.target;
    // A second call throws instead of doing nothing, because the target reference was already
    // cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the holder no longer keeps the row's views reachable after
    // unbinding.
    target.rssi = null;
    target.name = null;
    target.connectionStateIcon = null;
    target.connectionStateText = null;
    target.progressBar = null;
    target.boxesGroup = null;
    target.infoGroup = null;
    target.outOfRangeInfo = null;
    target.buttonBuzzer = null;
    target.buttonLight = null;
  }
}
