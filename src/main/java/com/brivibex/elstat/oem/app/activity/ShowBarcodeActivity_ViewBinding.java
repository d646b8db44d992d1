/*
 * Binds ShowBarcodeActivity's image and print button fields and sends share and print clicks to
 * onShare and print. All lookups are required, so a missing id fails at bind time. unbind clears
 * both fields and both listeners, and throws if called twice.
 */
package com.brivibex.elstat.oem.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class ShowBarcodeActivity_ViewBinding implements Unbinder {
  private ShowBarcodeActivity target;
  private View buttonShareView;
  private View buttonPrintView;

  public ShowBarcodeActivity_ViewBinding(ShowBarcodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShowBarcodeActivity_ViewBinding(ShowBarcodeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.barcode_image, "field 'mBarcodeImage'");
    target.mBarcodeImage = Utils.castView(view, R.id.barcode_image, "field 'mBarcodeImage'", ImageView.class);
    // One lookup serves the print button both as a field, which onCreate may hide, and as a click
    // target.
    view = Utils.findRequiredView(source, R.id.button_print, "field 'mButtonPrint' and method 'print'");
    target.mButtonPrint = Utils.castView(view, R.id.button_print, "field 'mButtonPrint'", Button.class);
    buttonPrintView = view;

    buttonPrintView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.print();
      }
    });

    view = Utils.findRequiredView(source, R.id.button_share, "method 'onShare'");
    buttonShareView = view;

    buttonShareView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare();
      }
    });
  }

  @Override
  public void unbind() {
    ShowBarcodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBarcodeImage = null;
    target.mButtonPrint = null;

    // Detaching each listener stops it from holding the activity after unbinding.
    buttonPrintView.setOnClickListener(null);
    buttonPrintView = null;

    buttonShareView.setOnClickListener(null);
    buttonShareView = null;
  }
}
