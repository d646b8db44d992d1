/*
 * Shows a full-screen camera barcode scanner and returns the decoded text to the caller. The title
 * comes from the EXTRA_TITLE extra or a default string. Each onResume asks PermissionsChecker for
 * the camera permission and starts the camera only when checkAndRequest returns true, while
 * onPause stops it. The result handler sets RESULT_OK with EXTRA_RESULT_CONTENTS and finishes; Up
 * just finishes without setting a result.
 */
package com.brivibex.elstat.app.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.brivibex.elstat.app.utils.PermissionsChecker;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends AppCompatActivity {
  private ZXingScannerView scannerView;

  private PermissionsChecker permissionsChecker = new PermissionsChecker();

  private ZXingScannerView.ResultHandler resultHandler = new ZXingScannerView.ResultHandler() {
    @Override
    public void handleResult(Result result) {
      // The first decoded result ends the activity, so each launch returns one scan.
      Intent resultIntent = new Intent();
      resultIntent.putExtra("com.brivibex.elstat.app.activity.EXTRA_RESULT_CONTENTS", result.getText());
      setResult(RESULT_OK, resultIntent);
      finish();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scanner);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      if (getIntent().hasExtra("com.brivibex.elstat.app.activity.EXTRA_TITLE")) {
        actionBar.setTitle(getIntent().getStringExtra("com.brivibex.elstat.app.activity.EXTRA_TITLE"));
      } else {
        actionBar.setTitle(getString(R.string.title_fragment_scanner));
      }
    }

    ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);

    scannerView = new ZXingScannerView(this);
    contentFrame.addView(scannerView);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;

    switch (item.getItemId()) {
      case android.R.id.home:
        // Finishing here leaves the result unset, so the caller sees the default canceled result.
        finish();
        result = true;
        break;

      default:
        result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  @Override
  public void onResume() {
    super.onResume();

    startScanning();
  }

  private void startScanning() {
    // Called from each onResume; when checkAndRequest returns false the camera stays off until a
    // later onResume tries again, since the permission callback below does not start it.
    permissionsChecker.addPermission(
        new PermissionsChecker.Permission(Manifest.permission.CAMERA, false));
    // 11 is the camera permission request code
    if (permissionsChecker.checkAndRequest(this, 11)) {
      scannerView.setResultHandler(resultHandler);
      scannerView.startCamera();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Releasing the camera on every pause lets the next onResume start it again.
    scannerView.stopCamera();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The checker receives the scanner permission text colour; when it reports the callback as not
    // its own, the superclass handles it.
    boolean handledCallback =
        permissionsChecker.onRequestPermissionsResult(requestCode,
                                                      grantResults,
                                                      this,
                                                      permissions,
                                                      getResources().getColor(
                                                          R.color.permission_scanner_text_color));

    if (!handledCallback) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // onStart and onStop are logged as UI traces under the class's simple name.
    Controller.getInstance(this).getLogController().logUiTrace(getClass().getSimpleName(), "onStart");
  }

  @Override
  protected void onStop() {
    super.onStop();
    Controller.getInstance(this).getLogController().logUiTrace(getClass().getSimpleName(), "onStop");
  }
}
