/*
 * Connects to the EMDK barcode service and keeps a hardware-triggered scanner armed, passing
 * decoded text to the config tool manager through the controller. init asks EMDK for a manager;
 * the manager arrives later in onOpened, and initScanner then opens, configures and starts the
 * default scanner, whose status callbacks re-arm a read whenever it goes idle. Setup, teardown and
 * status handling are all posted to the main-thread handler so they run one after another, while
 * scan data is handed to the controller's config request executor. Any scanner or connection
 * failure goes through reconnect, which releases everything and runs init again.
 */
package com.brivibex.elstat.oem.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;

import java.util.ArrayList;

public class EmdkScannerManager implements EMDKManager.EMDKListener, Scanner.DataListener, Scanner.StatusListener {
    /**
     * Set in onOpened and cleared in release; initScanner does nothing while it is null.
     */
    private EMDKManager emdkManager;
    /**
     * Volatile because onData reads it on the executor thread while the main thread sets and
     * clears it.
     */
    private volatile Scanner scanner;
    private Controller controller;
    private Handler handler;

    public EmdkScannerManager() {
        // Binding to the main looper makes every posted step run on the UI thread in the order it
        // was posted.
        handler = new Handler(Looper.getMainLooper());
    }

    public void init(final Context context, final Controller controller) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The manager is not returned by this call; it is delivered later through
                // onOpened.
                EMDKResults emdkResults = EMDKManager.getEMDKManager(context, EmdkScannerManager.this);
                if (emdkResults.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
                    // reconnect only posts its work, so it runs after this runnable finishes and
                    // sees the controller assigned on the next line.
                    reconnect();
                }
                EmdkScannerManager.this.controller = controller;
            }
        });
    }

    public void release() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scanner != null) {
                    try {
                        scanner.cancelRead();
                        scanner.disable();
                    } catch (ScannerException e) {
                        // listeners and the scanner itself are still released below
                    }
                    try {
                        scanner.removeDataListener(EmdkScannerManager.this);
                        scanner.removeStatusListener(EmdkScannerManager.this);
                        scanner.release();
                    } catch (ScannerException e) {
                        // the scanner is dropped below anyway
                    }
                    // Clearing the field makes onData drop late scans and lets initScanner open a
                    // new device.
                    scanner = null;
                }
                if (emdkManager != null) {
                    emdkManager.release();
                    emdkManager = null;
                }
            }
        });
    }

    private void reconnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // release and init each post again, so the teardown runnable is queued ahead of
                // the setup one and the old scanner and manager are gone before a new manager is
                // requested.
                release();
                init(controller.getContext(), controller);
            }
        });
    }

    private void initScanner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The check makes repeated calls harmless: with a scanner already open, or after
                // release has cleared the manager, nothing happens.
                if (scanner == null && emdkManager != null) {
                    BarcodeManager barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
                    try {
                        scanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);
                        scanner.addDataListener(EmdkScannerManager.this);
                        scanner.addStatusListener(EmdkScannerManager.this);
                        // HARD means reads are started by the device's trigger key rather than by
                        // software.
                        scanner.triggerType = Scanner.TriggerType.HARD;
                        scanner.enable();
                        ScannerConfig config = scanner.getConfig();
                        // Interleaved 2 of 5 is enabled, with its second allowed length taken from
                        // an integer resource.
                        config.decoderParams.i2of5.enabled = true;
                        config.decoderParams.i2of5.length2 = controller.getContext().getResources().getInteger(R.integer.CONFIG_TOOL_SCANNING_ITF_25_SECOND_LENGTH);
                        scanner.setConfig(config);
                        // A read covers one scan; onStatus submits the next one each time the
                        // scanner returns to idle.
                        scanner.read();
                    } catch (ScannerException e) {
                        // Any failure while opening or configuring is logged and triggers a full
                        // reconnect.
                        Crashlytics.logException(e);
                        reconnect();
                    }
                }
            }
        });
    }

    @Override
    public void onOpened(final EMDKManager emdkManager) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EmdkScannerManager.this.emdkManager = emdkManager;
                initScanner();
            }
        });
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onData(final ScanDataCollection data) {
        // Scan data is processed off the main thread on the controller's executor.
        controller.getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Scans arriving after release, and any non-successful result, are ignored.
                if (scanner != null && data != null && data.getResult() == ScannerResults.SUCCESS) {
                    ArrayList<ScanDataCollection.ScanData> scanDatasList = data.getScanData();
                    if (scanDatasList != null && scanDatasList.size() > 0) {
                        // Only the first item of a multi-item collection is used.
                        controller.getConfigToolManager().onBarcodeScanned(scanDatasList.get(0).getData());
                    }
                }
            }
        });
    }

    @Override
    public void onStatus(final StatusData status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // IDLE submits the next read, SCANNING is forwarded to the config tool manager and
                // ERROR is only logged; other states are ignored.
                if (status.getState() == StatusData.ScannerStates.IDLE) {
                    try {
                        // isReadPending keeps a second read from being submitted while one is
                        // already queued.
                        if (scanner != null && !scanner.isReadPending()) {
                            scanner.read();
                        }
                    } catch (ScannerException e) {
                        Crashlytics.logException(e);
                        reconnect();
                    }
                } else if (status.getState() == StatusData.ScannerStates.SCANNING) {
                    controller.getConfigToolManager().onScanStarted();
                } else if (status.getState() == StatusData.ScannerStates.ERROR) {
                    Crashlytics.logException(new IllegalStateException(status.getFriendlyName()));
                }
            }
        });
    }
}
