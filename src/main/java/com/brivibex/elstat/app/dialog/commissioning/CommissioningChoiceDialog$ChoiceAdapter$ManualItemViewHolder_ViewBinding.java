/*
 * Connects a manual-entry row holder to its views: the constructor fills the holder's edit and
 * buttonUse fields from the row view, and unbind clears them again.
 */
package com.brivibex.elstat.app.dialog.commissioning;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class CommissioningChoiceDialog$ChoiceAdapter$ManualItemViewHolder_ViewBinding implements Unbinder
{
  private CommissioningChoiceDialog.ChoiceAdapter.ManualItemViewHolder target;

  public CommissioningChoiceDialog$ChoiceAdapter$ManualItemViewHolder_ViewBinding(
      CommissioningChoiceDialog.ChoiceAdapter.ManualItemViewHolder target, View source)
  {
    this.target = target;

    // Fails if the row layout has no view with this id or the view has another type.
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", EditText.class);
    target.buttonUse = Utils.findRequiredViewAsType(source, R.id.button_use, "field 'buttonUse'", Button.class);
  }

  @Override
  public void unbind()
  {
    CommissioningChoiceDialog.ChoiceAdapter.ManualItemViewHolder target = this.target;
    // A second unbind call throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit = null;
    target.buttonUse = null;
  }
}
