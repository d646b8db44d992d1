/*
 * Bundles an asset id, a one-byte commissioning marker, a customer id and a flag that says whether
 * that id is in the old format.
 */
package com.brivibex.elstat.model.commissioning;

public class AssetData {
  private String mAssetId;
  private byte mCommissioningTypeMarker;
  private int mCustomerId;
  private boolean mCustomerIdInOldOemFormat;

  /**
   * This is the only place the fields are set, so an AssetData never changes after construction.
   * The id and its format flag always arrive together, and the class does not convert between
   * formats.
   */
  public AssetData(String assetId, byte commissioningTypeMarker, int customerId, boolean customerIdInOldOemFormat) {
    mAssetId = assetId;
    mCommissioningTypeMarker = commissioningTypeMarker;
    mCustomerId = customerId;
    mCustomerIdInOldOemFormat = customerIdInOldOemFormat;
  }

  public String getAssetId() {
    return mAssetId;
  }

  public byte getCommissioningTypeMarker() {
    return mCommissioningTypeMarker;
  }

  public int getCustomerId() {
    return mCustomerId;
  }

  public boolean isCustomerIdInOldOemFormat() {
    return mCustomerIdInOldOemFormat;
  }
}
