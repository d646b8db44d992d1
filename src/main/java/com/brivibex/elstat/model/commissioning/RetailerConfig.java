/*
 * Bean pairing a name and store id with two flags on competitor and other coolers and a count of
 * each; @Parcel lets Parceler move it through an Android Parcel.
 */
package com.brivibex.elstat.model.commissioning;

import org.parceler.Parcel;

@Parcel
public class RetailerConfig {

  private String mName;
  private String mStoreId;
  /**
   * Boxed so they can remain null, while the counts below are primitives that default to 0; no
   * code here links a flag to its count.
   */
  private Boolean mHasCompetitorCoolers;
  private Boolean mHasOtherCoolers;
  private int mCompetitorCoolerCount = 0;
  private int mOtherCoolerCount = 0;

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  public String getStoreId() {
    return mStoreId;
  }

  public void setStoreId(String storeId) {
    mStoreId = storeId;
  }

  public Boolean getHasCompetitorCoolers() {
    return mHasCompetitorCoolers;
  }

  public void setHasCompetitorCoolers(Boolean hasCompetitorCoolers) {
    mHasCompetitorCoolers = hasCompetitorCoolers;
  }

  public Boolean getHasOtherCoolers() {
    return mHasOtherCoolers;
  }

  public void setHasOtherCoolers(Boolean hasOtherCoolers) {
    mHasOtherCoolers = hasOtherCoolers;
  }

  public int getCompetitorCoolerCount() {
    return mCompetitorCoolerCount;
  }

  public void setCompetitorCoolerCount(int competitorCoolerCount) {
    mCompetitorCoolerCount = competitorCoolerCount;
  }

  public int getOtherCoolerCount() {
    return mOtherCoolerCount;
  }

  public void setOtherCoolerCount(int otherCoolerCount) {
    mOtherCoolerCount = otherCoolerCount;
  }
}
