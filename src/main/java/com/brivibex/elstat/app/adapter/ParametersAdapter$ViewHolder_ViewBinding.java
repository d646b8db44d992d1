/*
 * Wires a parameter row holder to its four text views and later releases them. The constructor
 * looks up each view by id in the given row view and stores it in the holder's matching field.
 * unbind() nulls those fields and its own target, so it can succeed only once per binding.
 */
package com.brivibex.elstat.app.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class ParametersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ParametersAdapter.ViewHolder target;

  public ParametersAdapter$ViewHolder_ViewBinding(ParametersAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tvCode, "field 'tvCode'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tvValue, "field 'tvValue'", TextView.class);
    target.tvLongDescription = Utils.findRequiredViewAsType(source, R.id.tvLongDescription, "field 'tvLongDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    ParametersAdapter.ViewHolder target = this.target;
    // A second unbind call finds target already null and fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCode = null;
    target.tvDescription = null;
    target.tvValue = null;
    target.tvLongDescription = null;
  }
}
