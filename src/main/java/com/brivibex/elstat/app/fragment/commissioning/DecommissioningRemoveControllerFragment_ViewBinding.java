/*
 * Wires the single "controller removed" button in the inflated layout to
 * onControllerRemovedClicked. unbind() detaches it again. The button is required, so binding fails
 * if it is missing.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class DecommissioningRemoveControllerFragment_ViewBinding implements Unbinder {
  private DecommissioningRemoveControllerFragment target;

  /**
   * Kept so unbind() can remove the listener. It is non-null while bound.
   */
  private View controllerRemovedView;

  public DecommissioningRemoveControllerFragment_ViewBinding(final DecommissioningRemoveControllerFragment target, View source) {
    this.target = target;

    View view;
    // Only the click method uses this view, so the fragment gets no field for it.
    view = Utils.findRequiredView(source, R.id.button_controller_removed, "method 'onControllerRemovedClicked'");
    controllerRemovedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onControllerRemovedClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DecommissioningRemoveControllerFragment target = this.target;
    // The target is cleared first, so a repeated unbind() throws rather than touching a null view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    controllerRemovedView.setOnClickListener(null);
    controllerRemovedView = null;
  }
}
