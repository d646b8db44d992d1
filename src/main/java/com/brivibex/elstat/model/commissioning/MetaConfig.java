/*
 * Bean with a brand id and an account name id, both -1 until a setter runs; @Parcel lets Parceler
 * carry it through an Android Parcel.
 */
package com.brivibex.elstat.model.commissioning;

import org.parceler.Parcel;

@Parcel
public class MetaConfig {

  private int mBrandId = -1;
  private int mAccountNameId = -1;

  public int getBrandId() {
    return mBrandId;
  }

  public void setBrandId(int brandId) {
    mBrandId = brandId;
  }

  public int getAccountNameId() {
    return mAccountNameId;
  }

  public void setAccountNameId(int accountNameId) {
    mAccountNameId = accountNameId;
  }
}
