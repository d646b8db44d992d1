/*
 * Holds a UUID string with major and minor integers. @Parcel lets BeaconConfig$$Parcelable rebuild
 * it with the no-argument constructor and these setters.
 */
package com.brivibex.elstat.model.commissioning;

import org.parceler.Parcel;

@Parcel
public class BeaconConfig {
  private String mUUID;
  private int mMajor;
  private int mMinor;

  public String getUUID() {
    return mUUID;
  }

  public void setUUID(String uuid) {
    mUUID = uuid;
  }

  public int getMajor() {
    return mMajor;
  }

  public void setMajor(int major) {
    mMajor = major;
  }

  public int getMinor() {
    return mMinor;
  }

  public void setMinor(int minor) {
    mMinor = minor;
  }
}
