/*
 * Connects GenerateBarcodeActivity's annotated fields and handlers to its layout. It finds each
 * required view by id and assigns it, attaches a text watcher that re-evaluates the generate
 * button on every edit, and sets debounced click listeners on three buttons. unbind reverses all
 * of this by clearing the fields and detaching the listeners, and it may run only once.
 */
package com.brivibex.elstat.oem.app.activity.barcode;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class GenerateBarcodeActivity_ViewBinding implements Unbinder {
  private GenerateBarcodeActivity target;

  /**
   * These views are kept so unbind can detach the listeners attached to them.
   */
  private View view2131755199;
  private TextWatcher view2131755199TextWatcher;
  private View view2131755201;
  private View view2131755195;
  private View view2131755197;

  public GenerateBarcodeActivity_ViewBinding(GenerateBarcodeActivity target) {
    // Without an explicit root, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public GenerateBarcodeActivity_ViewBinding(final GenerateBarcodeActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the description string is used in that error
    // message.
    view = Utils.findRequiredView(source, R.id.edit_metadata_id, "field 'mMetadataId' and method 'resolveGenerateButtonState'");
    target.mMetadataId = Utils.castView(view, R.id.edit_metadata_id, "field 'mMetadataId'", EditText.class);
    view2131755199 = view;
    // Only onTextChanged acts, so button state follows every keystroke in the metadata field.
    view2131755199TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.resolveGenerateButtonState();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131755199TextWatcher);
    target.mCaption = Utils.findRequiredViewAsType(source, R.id.edit_caption, "field 'mCaption'", EditText.class);
    target.mInputMetadataId = Utils.findRequiredViewAsType(source, R.id.edit_input_metadata_id, "field 'mInputMetadataId'", TextInputLayout.class);
    target.mAssetOwnerIdName = Utils.findRequiredViewAsType(source, R.id.asset_owner_id_name, "field 'mAssetOwnerIdName'", TextView.class);
    target.mAssetOwnerIdValue = Utils.findRequiredViewAsType(source, R.id.asset_owner_id_value, "field 'mAssetOwnerIdValue'", TextView.class);
    target.mConfigurationIdValue = Utils.findRequiredViewAsType(source, R.id.configuration_id_value, "field 'mConfigurationIdValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_generate_barcode, "field 'mButtonGenerate' and method 'onGenerateBarcode'");
    target.mButtonGenerate = Utils.castView(view, R.id.button_generate_barcode, "field 'mButtonGenerate'", Button.class);
    view2131755201 = view;
    // The debouncing listener drops rapid repeat clicks, so one tap starts ShowBarcodeActivity at
    // most once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerateBarcode();
      }
    });
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'mScrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.button_asset_owner_id, "method 'onChangeAssetOwnerId'");
    view2131755195 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeAssetOwnerId();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_configuration_id, "method 'onChangeConfigurationId'");
    view2131755197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeConfigurationId();
      }
    });
  }

  @Override
  public void unbind() {
    GenerateBarcodeActivity target = this.target;
    // A second call throws because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so any repeat call fails at the check
    // above.
    this.target = null;

    target.mMetadataId = null;
    target.mCaption = null;
    target.mInputMetadataId = null;
    target.mAssetOwnerIdName = null;
    target.mAssetOwnerIdValue = null;
    target.mConfigurationIdValue = null;
    target.mButtonGenerate = null;
    target.mScrollView = null;

    ((TextView) view2131755199).removeTextChangedListener(view2131755199TextWatcher);
    view2131755199TextWatcher = null;
    view2131755199 = null;
    view2131755201.setOnClickListener(null);
    view2131755201 = null;
    view2131755195.setOnClickListener(null);
    view2131755195 = null;
    view2131755197.setOnClickListener(null);
    view2131755197 = null;
  }
}
