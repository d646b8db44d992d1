/*
 * Fills the text-row holder's text field from the row view on construction, and clears it again in
 * unbind.
 */
package com.brivibex.elstat.app.dialog.commissioning;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

/**
 * R.id.text is the app's id, matching the holder's annotation. The row layout
 * must carry that id.
 */
public class CommissioningChoiceDialog$ChoiceAdapter$TextItemViewHolder_ViewBinding implements Unbinder
{
  private CommissioningChoiceDialog.ChoiceAdapter.TextItemViewHolder target;

  public CommissioningChoiceDialog$ChoiceAdapter$TextItemViewHolder_ViewBinding(
      CommissioningChoiceDialog.ChoiceAdapter.TextItemViewHolder target, View source)
  {
    this.target = target;

    // Fails if the view is missing or is not a TextView.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind()
  {
    CommissioningChoiceDialog.ChoiceAdapter.TextItemViewHolder target = this.target;
    // A repeated unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
