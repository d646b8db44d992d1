/*
 * Holds two Bluetooth firmware version numbers and formats them as dot-joined hex, with the
 * leading zeros trimmed.
 */
package com.brivibex.elstat.model;

import com.google.common.base.CharMatcher;

import org.parceler.Parcel;

@Parcel
public class BluetoothFirmwareVersion {

    private int mLmpPalVersion;
    private int mLmpPalSubVersion;

    public int getLmpPalVersion() {
        return mLmpPalVersion;
    }

    public void setLmpPalVersion(int lmpPalVersion) {
        mLmpPalVersion = lmpPalVersion;
    }

    public int getLmpPalSubVersion() {
        return mLmpPalSubVersion;
    }

    public void setLmpPalSubVersion(int lmpPalSubVersion) {
        mLmpPalSubVersion = lmpPalSubVersion;
    }

    @Override
    public String toString() {
        // Version 6 and sub-version 34 give "6" + "." + "22" = "6.22"; only zeros at the very
        // start of the whole string are trimmed.
        return CharMatcher.is('0').trimLeadingFrom(Integer.toHexString(mLmpPalVersion) + "." + Integer.toHexString(mLmpPalSubVersion));
    }
}
