/*
 * Binds RepairListFragment's alarm list and other-problems button to the inflated layout and sends
 * the button's debounced clicks to onOtherProblemsBtnClicked. unbind clears the fields and the
 * listener, and throws if it is called a second time.
 */
package com.brivibex.elstat.app.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class RepairListFragment_ViewBinding implements Unbinder {
  private RepairListFragment target;

  private View viewOtherProblems;

  public RepairListFragment_ViewBinding(final RepairListFragment target, View source) {
    this.target = target;

    View view;
    target.mAlarmRepairList = Utils.findRequiredViewAsType(source, R.id.alarm_repair_list, "field 'mAlarmRepairList'", RecyclerView.class);
    // A single lookup serves both the button field and the click handler, so the view is fetched
    // once and then cast to Button.
    view = Utils.findRequiredView(source, R.id.button_other_problems, "field 'mOtherProblemsButton' and method 'onOtherProblemsBtnClicked'");
    target.mOtherProblemsButton = Utils.castView(view, R.id.button_other_problems, "field 'mOtherProblemsButton'", Button.class);
    viewOtherProblems = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOtherProblemsBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RepairListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlarmRepairList = null;
    target.mOtherProblemsButton = null;

    // Removing the listener stops a click after unbind from reaching a fragment whose views have
    // been cleared.
    viewOtherProblems.setOnClickListener(null);
    viewOtherProblems = null;
  }
}
