/*
 * Wires NodeSetUpDiagram's description button to onNodeDescClicked through a debouncing listener
 * and keeps that view so unbind can remove the listener. unbind works once; a repeated call throws
 * IllegalStateException.
 */
package com.brivibex.elstat.app.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class NodeSetUpDiagram_ViewBinding implements Unbinder {
  private NodeSetUpDiagram target;

  private View view2131755410;

  public NodeSetUpDiagram_ViewBinding(final NodeSetUpDiagram target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_node_setup_desc, "method 'onNodeDescClicked'");
    view2131755410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNodeDescClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // target doubles as the released flag: it is null only after a first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131755410.setOnClickListener(null);
    view2131755410 = null;
  }
}
