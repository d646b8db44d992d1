/*
 * Process-wide singleton that filters repeated barcode reads: the same non-empty code arriving
 * less than 2000 ms after the last read of it is reported as a repeat.
 */
package com.brivibex.elstat.oem.controller;

import android.text.TextUtils;

public class ZxingRepeaterManager {
    private static ZxingRepeaterManager instance = null;

    private String lastCode = null;
    private long lastScanTime = 0;

    private ZxingRepeaterManager() {
    }

    public static ZxingRepeaterManager getInstance() {
        if (instance == null) {
            instance = new ZxingRepeaterManager();
        }
        return instance;
    }

    public boolean isNewScan(String code, long newScanTime) {
        // the same code seen again within 2 seconds counts as a repeat
        if (!TextUtils.isEmpty(lastCode) && lastCode.equals(code) && newScanTime - lastScanTime < 2000) {
            // Refreshing the time on a repeat keeps a code that stays in view suppressed: A at 0,
            // 1500 and 3000 ms gives new, repeat, repeat.
            lastScanTime = newScanTime;
            return false;
        }
        lastCode = code;
        lastScanTime = newScanTime;
        return true;
    }

    public void markScanTime() {
        lastScanTime = System.currentTimeMillis();
    }
}
