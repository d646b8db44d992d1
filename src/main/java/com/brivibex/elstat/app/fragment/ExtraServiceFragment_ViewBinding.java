/*
 * Connects ExtraServiceFragment to its inflated layout. The constructor looks up each bound view
 * by id and assigns it to the matching fragment field. It then attaches click listeners: the three
 * scan buttons call onScanClicked and the next button calls onNextClicked. The clickable views are
 * kept in fields so that unbind can detach their listeners. unbind clears every fragment field and
 * listener and works once; a second call throws IllegalStateException.
 */
package com.brivibex.elstat.app.fragment;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class ExtraServiceFragment_ViewBinding implements Unbinder {
  private ExtraServiceFragment target;

  private View view2131755399;
  private View view2131755402;
  private View view2131755405;
  private View view2131755267;

  public ExtraServiceFragment_ViewBinding(final ExtraServiceFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the quoted field when the id is
    // missing or the view has another type, so a layout that lacks one of these views fails here
    // at bind time rather than later with a null.
    target.mInputUUID = Utils.findRequiredViewAsType(source, R.id.input_uuid, "field 'mInputUUID'", TextInputLayout.class);
    target.mInputMajor = Utils.findRequiredViewAsType(source, R.id.input_major, "field 'mInputMajor'", TextInputLayout.class);
    target.mInputMinor = Utils.findRequiredViewAsType(source, R.id.input_minor, "field 'mInputMinor'", TextInputLayout.class);
    target.mInputServicesBitmask = Utils.findRequiredViewAsType(source, R.id.input_services_bitmask, "field 'mInputServicesBitmask'", TextInputLayout.class);
    target.mInputServiceExpiryTimer = Utils.findRequiredViewAsType(source, R.id.input_service_expiry_timer, "field 'mInputServiceExpiryTimer'", TextInputLayout.class);
    target.mEditUUID = Utils.findRequiredViewAsType(source, R.id.edit_uuid, "field 'mEditUUID'", EditText.class);
    target.mEditMajor = Utils.findRequiredViewAsType(source, R.id.edit_major, "field 'mEditMajor'", EditText.class);
    target.mEditMinor = Utils.findRequiredViewAsType(source, R.id.edit_minor, "field 'mEditMinor'", EditText.class);
    target.mEditServicesBitmask = Utils.findRequiredViewAsType(source, R.id.edit_services_bitmask, "field 'mEditServicesBitmask'", EditText.class);
    target.mEditServiceExpiryTimer = Utils.findRequiredViewAsType(source, R.id.edit_service_expiry_timer, "field 'mEditServiceExpiryTimer'", EditText.class);
    // The clicked view is passed through so onScanClicked can tell the three scan buttons apart by
    // id.
    view = Utils.findRequiredView(source, R.id.scan_uuid, "method 'onScanClicked'");
    view2131755399 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a quick double tap does not start the scanner twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScanClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.scan_major, "method 'onScanClicked'");
    view2131755402 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScanClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.scan_minor, "method 'onScanClicked'");
    view2131755405 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScanClicked(clicked);
      }
    });
    // The next button's handler takes no view argument, so the clicked view is not forwarded.
    view = Utils.findRequiredView(source, R.id.button_next, "method 'onNextClicked'");
    view2131755267 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing this.target first marks the binding as released, so a repeated call reaches the
    // IllegalStateException instead of touching the nulled fields.
    ExtraServiceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputUUID = null;
    target.mInputMajor = null;
    target.mInputMinor = null;
    target.mInputServicesBitmask = null;
    target.mInputServiceExpiryTimer = null;
    target.mEditUUID = null;
    target.mEditMajor = null;
    target.mEditMinor = null;
    target.mEditServicesBitmask = null;
    target.mEditServiceExpiryTimer = null;

    // Listeners are removed before the view references are dropped, so the views no longer hold
    // listeners that reference the fragment.
    view2131755399.setOnClickListener(null);
    view2131755399 = null;
    view2131755402.setOnClickListener(null);
    view2131755402 = null;
    view2131755405.setOnClickListener(null);
    view2131755405 = null;
    view2131755267.setOnClickListener(null);
    view2131755267 = null;
  }
}
