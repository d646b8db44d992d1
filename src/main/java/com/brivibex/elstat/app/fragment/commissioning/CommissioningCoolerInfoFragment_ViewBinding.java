/*
 * Binds the cooler info fragment to its inflated layout. The constructor finds the four required
 * views by id and stores them in the fragment's fields. It attaches debounced click listeners that
 * call onNextButtonClicked and onChooseClicked. unbind clears the target first, then clears the
 * fields and both listeners, so a second call throws.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class CommissioningCoolerInfoFragment_ViewBinding implements Unbinder {
  private CommissioningCoolerInfoFragment target;

  /**
   * The clicked views are kept so unbind can remove their listeners.
   */
  private View viewButtonNext;

  private View viewButtonModel;

  public CommissioningCoolerInfoFragment_ViewBinding(final CommissioningCoolerInfoFragment target, View source) {
    this.target = target;

    View view;
    target.mModelEmptyValueLabel = Utils.findRequiredViewAsType(source, R.id.model_empty_value_label, "field 'mModelEmptyValueLabel'", TextView.class);
    target.mModelValueGroup = Utils.findRequiredViewAsType(source, R.id.model_value_group, "field 'mModelValueGroup'", LinearLayout.class);
    target.mModelValue = Utils.findRequiredViewAsType(source, R.id.model_value, "field 'mModelValue'", TextView.class);
    // button_next is both a field and a click target, so it is looked up once, then cast to
    // Button.
    view = Utils.findRequiredView(source, R.id.button_next, "field 'mButtonNext' and method 'onNextButtonClicked'");
    target.mButtonNext = Utils.castView(view, R.id.button_next, "field 'mButtonNext'", Button.class);
    viewButtonNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextButtonClicked();
      }
    });
    // button_model is only a click target and is not stored in any fragment field.
    view = Utils.findRequiredView(source, R.id.button_model, "method 'onChooseClicked'");
    viewButtonModel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChooseClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    CommissioningCoolerInfoFragment target = this.target;
    // Guards against a second unbind, since the target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mModelEmptyValueLabel = null;
    target.mModelValueGroup = null;
    target.mModelValue = null;
    target.mButtonNext = null;

    viewButtonNext.setOnClickListener(null);
    viewButtonNext = null;
    viewButtonModel.setOnClickListener(null);
    viewButtonModel = null;
  }
}
