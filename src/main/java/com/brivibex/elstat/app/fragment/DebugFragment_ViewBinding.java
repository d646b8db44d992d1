/*
 * Connects DebugFragment to its layout. It looks up the packet list into the fragment's field and
 * sets a click listener on each of the six procedure buttons that calls the matching handler. Each
 * button view is kept in its own field so unbind can remove its listener later. unbind then drops
 * these references and may run only once.
 */
package com.brivibex.elstat.app.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class DebugFragment_ViewBinding implements Unbinder {
  private DebugFragment target;

  private View view2131755342;

  private View view2131755343;

  private View view2131755344;

  private View view2131755345;

  private View view2131755346;

  private View view2131755347;

  public DebugFragment_ViewBinding(final DebugFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not a ListView, so a
    // layout mismatch shows up as soon as the view is bound.
    target.mPacketsList = Utils.findRequiredViewAsType(source, R.id.packets_list, "field 'mPacketsList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.button_get_app_1_500, "method 'onGetApp'");
    view2131755342 = view;
    // DebouncingOnClickListener filters clicks that arrive in immediate succession, so a quick
    // double tap does not start the same procedure twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGetApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_get_matrix, "method 'onGetMatrix'");
    view2131755343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGetMatrix();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_get_events, "method 'onGetEvents'");
    view2131755344 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGetEvents();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_get_firmware, "method 'onGetFirmware'");
    view2131755345 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGetFirmware();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_get_node_status, "method 'onGetNodeStatus'");
    view2131755346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGetNodeStatus();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_apply_firmware, "method 'onApplyFirmware'");
    view2131755347 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApplyFirmware();
      }
    });
  }

  @Override
  public void unbind() {
    DebugFragment target = this.target;
    // Guards against a second unbind, which would otherwise reach null views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPacketsList = null;

    // Removing each listener ends the anonymous listener's hold on the fragment, which it captured
    // as target.
    view2131755342.setOnClickListener(null);
    view2131755342 = null;
    view2131755343.setOnClickListener(null);
    view2131755343 = null;
    view2131755344.setOnClickListener(null);
    view2131755344 = null;
    view2131755345.setOnClickListener(null);
    view2131755345 = null;
    view2131755346.setOnClickListener(null);
    view2131755346 = null;
    view2131755347.setOnClickListener(null);
    view2131755347 = null;
  }
}
