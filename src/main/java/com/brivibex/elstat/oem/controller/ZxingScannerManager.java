/*
 * Connects a ZXing camera view to the config tool: each decoded result is handled on the
 * controller's executor, where a new code stops the camera and goes to the config tool manager,
 * while empty or repeated results restart the camera for another try. The view is held weakly and
 * the scanning flag keeps the camera from being started twice. setController must be called before
 * any result arrives; with no view set, start, stop and release do nothing.
 */
package com.brivibex.elstat.oem.controller;

import android.text.TextUtils;

import com.brivibex.elstat.controller.Controller;
import com.google.zxing.Result;

import java.lang.ref.WeakReference;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ZxingScannerManager implements ZXingScannerView.ResultHandler {
    /**
     * Weak so this manager does not keep the view alive; once it is collected, every camera call
     * here is skipped.
     */
    private WeakReference<ZXingScannerView> scannerView;
    private Controller controller;
    private boolean scanning = false;

    public void setController(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void handleResult(final Result rawResult) {
        controller.getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (rawResult != null && !TextUtils.isEmpty(rawResult.getText())) {
                    if (ZxingRepeaterManager.getInstance().isNewScan(rawResult.getText(), System.currentTimeMillis())) {
                        stopScanning();
                        controller.getConfigToolManager().onBarcodeScanned(rawResult.getText());
                    } else {
                        // Restarting stops the camera and starts it again, registering this
                        // handler anew so the view can deliver another result.
                        restart();
                    }
                } else {
                    restart();
                }
            }
        });
    }

    public void restart() {
        stopScanning();
        startScanning();
    }

    public void startScanning() {
        // The flag blocks a second startCamera while already scanning; stopScanning and release
        // clear it.
        if (scannerView != null && scannerView.get() != null && !scanning) {
            scannerView.get().setResultHandler(ZxingScannerManager.this);
            scannerView.get().startCamera();
            scanning = true;
        }
    }

    public void stopScanning() {
        if (scannerView != null && scannerView.get() != null) {
            scannerView.get().stopCamera();
            scanning = false;
        }
    }

    public void release() {
        if (scannerView != null && scannerView.get() != null) {
            scannerView.get().stopCamera();
            // With the reference dropped, startScanning does nothing until setScannerView is
            // called again.
            scannerView = null;
            scanning = false;
        }
    }

    public void setScannerView(ZXingScannerView scannerView) {
        this.scannerView = new WeakReference<>(scannerView);
    }
}
