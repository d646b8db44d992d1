/*
 * Attaches a repair alarm row holder to its image, title, resolved label and description views,
 * found by id in the row view, and detaches them again. unbind() clears the holder's fields and
 * its own reference, so it can succeed once. A later call throws because the reference is already
 * null.
 */
package com.brivibex.elstat.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class RepairAlarmsAdapter$RepairAlarmViewHolder_ViewBinding implements Unbinder {
  private RepairAlarmsAdapter.RepairAlarmViewHolder target;

  /**
   * Each lookup must find a view of the stated type, so the row layout needs all four ids.
   */
  public RepairAlarmsAdapter$RepairAlarmViewHolder_ViewBinding(RepairAlarmsAdapter.RepairAlarmViewHolder target,
      View source) {
    this.target = target;

    target.mRepairImage = Utils.findRequiredViewAsType(source, R.id.repair_image, "field 'mRepairImage'", ImageView.class);
    target.mRepairTitle = Utils.findRequiredViewAsType(source, R.id.repair_title, "field 'mRepairTitle'", TextView.class);
    target.mResolvedTitle = Utils.findRequiredViewAsType(source, R.id.resolved_title, "field 'mResolvedTitle'", TextView.class);
    target.mRepairDescription = Utils.findRequiredViewAsType(source, R.id.repair_description, "field 'mRepairDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    RepairAlarmsAdapter.RepairAlarmViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRepairImage = null;
    target.mRepairTitle = null;
    target.mResolvedTitle = null;
    target.mRepairDescription = null;
  }
}
