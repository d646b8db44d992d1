/*
 * Shows a Code 128 barcode for a value passed in the intent, with a caption, and lets the user
 * share or print it. onCreate renders a 1024-pixel-wide bitmap with the value and caption drawn
 * beneath the bars. It registers that bitmap with the share data controller under a UUID and
 * displays it, and onDestroy removes that registration. The share button hands the UUID string and
 * the value to a dialog, and the print button sends the same bitmap to the system print service.
 * If encoding fails, nothing is shown, stored or printed.
 */
package com.brivibex.elstat.oem.app.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.print.PrintHelper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.app.dialog.ShareBarcodeImageDialogBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.UUID;

public class ShowBarcodeActivity extends BaseActivity {
  @BindView(R.id.barcode_image)
  ImageView mBarcodeImage;
  @BindView(R.id.button_print)
  Button mButtonPrint;
  /**
   * This is set only when a bitmap was created; null means there is nothing to remove in
   * onDestroy.
   */
  private UUID barcodeImageId;
  private Bitmap barcodeBitmap;
  private String barcodeValue;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.config_tool_activity_show_barcode);
    ButterKnife.bind(this);

    this.barcodeValue = getIntent().getStringExtra("com.brivibex.elstat.oem.app.EXTRA_BARCODE_VALUE");
    final String barcodeCaption = getIntent().getStringExtra("com.brivibex.elstat.oem.app.EXTRA_BARCODE_CAPTION");
    barcodeBitmap = createBarcodeBitmap(barcodeValue, barcodeCaption);

    if (barcodeBitmap != null) {
      // The controller keeps the bitmap under the returned UUID until onDestroy releases it.
      barcodeImageId = getController().getShareConfigToolDataController().storeBitmap(barcodeBitmap);
      mBarcodeImage.setImageBitmap(barcodeBitmap);
    }

    // Printing is hidden where the system cannot print; print() separately guards against a
    // missing bitmap.
    if (!PrintHelper.systemSupportsPrint()) {
      mButtonPrint.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (getSupportActionBar() != null) {
      try {
        final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        getSupportActionBar().setSubtitle(packageInfo.versionName);
      } catch (PackageManager.NameNotFoundException e) {
        getSupportActionBar().setSubtitle(null);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (barcodeImageId != null) {
      getController().getShareConfigToolDataController().removeBitmap(barcodeImageId);
    }
  }

  /**
   * Builds the image from top to bottom: 256 px of bars, the xxsmall margin, the value text, the
   * normal margin, then the caption, all on a white canvas 1024 px wide. Returns null when the
   * writer cannot encode the value.
   */
  private Bitmap createBarcodeBitmap(String barcodeValue, String barcodeCaption) {
    TextPaint textPaintBarcodeValue = new TextPaint();
    final int textPaintColor = ContextCompat.getColor(this, R.color.text_default);

    textPaintBarcodeValue.setColor(textPaintColor);
    textPaintBarcodeValue.setTextSize(36);
    textPaintBarcodeValue.setAntiAlias(true);

    TextPaint textPaintBarcodeCaption = new TextPaint();
    textPaintBarcodeCaption.setColor(textPaintColor);
    textPaintBarcodeCaption.setTextSize(48);
    textPaintBarcodeCaption.setAntiAlias(true);

    // Both layouts wrap and center their text within the full 1024 px width, and their measured
    // heights feed the bitmap height below.
    StaticLayout captionLayout = new StaticLayout(barcodeCaption, textPaintBarcodeCaption, 1024, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
    StaticLayout barcodeLayout = new StaticLayout(barcodeValue, textPaintBarcodeValue, 1024, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

    // The barcode itself is 256px high, furthermore there are two distinct text areas that can have space between them and the barcode
    Bitmap barcodeBitmap = Bitmap.createBitmap(1024,
        256 + barcodeLayout.getHeight() + getResources().getDimensionPixelSize(R.dimen.margin_normal) + captionLayout.getHeight() +
        getResources().getDimensionPixelSize(R.dimen.margin_xxsmall), Bitmap.Config.ARGB_8888);
    Canvas barcodeBitmapCanvas = new Canvas(barcodeBitmap);
    barcodeBitmapCanvas.drawColor(Color.WHITE); // Defaults to transparent background so we need to intervene

    MultiFormatWriter codeAsBitmapSource = new MultiFormatWriter();

    try {
      // The bars are encoded 1024 wide and 1 high, and only row 0 is read, one pixel per column.
      final BitMatrix encodedBarcodeAsBitmap = codeAsBitmapSource.encode(barcodeValue, BarcodeFormat.CODE_128, 1024, 1);

      // Stretch each column of the 1 pixel high matrix to the full barcode height
      for (int i = 0; i < 1024; i++) {
        // Each column's single black or white module is repeated 256 times. setPixels with stride
        // 1 and width 1 writes it as a vertical strip at x = i.
        int[] pixels = new int[256];
        Arrays.fill(pixels, encodedBarcodeAsBitmap.get(i, 0) ? Color.BLACK : Color.WHITE);
        barcodeBitmap.setPixels(pixels, 0, 1, i, 0, 1, pixels.length);
      }

      barcodeBitmapCanvas.save();
      // The value text starts below the bars plus the xxsmall margin; for example, with a 4 px
      // margin it starts at y = 260.
      barcodeBitmapCanvas.translate(0, 256 + getResources().getDimensionPixelSize(R.dimen.margin_xxsmall));
      barcodeLayout.draw(barcodeBitmapCanvas);
      barcodeBitmapCanvas.restore();

      barcodeBitmapCanvas.save();
      // The caption sits below the value text plus both margins. For example, with a value height
      // of 42 and margins of 4 and 16, it starts at y = 256 + 42 + 4 + 16 = 318, matching the
      // bitmap height sum.
      barcodeBitmapCanvas.translate(0, 256 + barcodeLayout.getHeight() +
          getResources().getDimensionPixelSize(R.dimen.margin_xxsmall) + getResources().getDimensionPixelSize(R.dimen.margin_normal));
      captionLayout.draw(barcodeBitmapCanvas);
      barcodeBitmapCanvas.restore();
    } catch (WriterException e) {
      // On failure onCreate gets null, so it neither stores nor displays anything.
      barcodeBitmap = null;
    }

    return barcodeBitmap;
  }

  @OnClick(R.id.button_share)
  public void onShare() {
    // Passes the UUID string under which onCreate stored the bitmap, together with the raw barcode
    // value.
    new ShareBarcodeImageDialogBuilder(barcodeImageId.toString(), barcodeValue).build().show(getSupportFragmentManager(), null);
  }

  @OnClick(R.id.button_print)
  public void print() {
    if (barcodeBitmap != null) {
      PrintHelper printHelper = new PrintHelper(this);
      printHelper.setOrientation(PrintHelper.ORIENTATION_PORTRAIT);
      printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
      // The barcode value doubles as the print job name, and fit scaling sizes the wide image to
      // the portrait page.
      printHelper.printBitmap(barcodeValue, barcodeBitmap);
    }
  }
}
