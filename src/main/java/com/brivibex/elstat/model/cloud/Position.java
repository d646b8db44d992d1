/*
 * Holds a latitude and longitude as floats; @Parcel marks it for Parceler, whose wrapper writes
 * and reads latitude before longitude.
 */
package com.brivibex.elstat.model.cloud;

import org.parceler.Parcel;

@Parcel
public class Position {
    private float mLat;
    private float mLong;

    public float getLat() {
        return mLat;
    }

    public void setLat(float lat) {
        mLat = lat;
    }

    public float getLong() {
        return mLong;
    }

    public void setLong(float longitude) {
        mLong = longitude;
    }
}
