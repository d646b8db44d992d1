/*
 * Bean holding strings for a serial number, customer asset id, store id and name, position in
 * store and channel, plus competitor answers as boxed values. It carries Parceler's @Parcel so it
 * can be passed in an Android Parcel. Jackson annotations on three getters shape its JSON form.
 */
package com.brivibex.elstat.model.commissioning;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.parceler.Parcel;

@Parcel
public class MetadataInfo {
  private String mSerialNumber;
  private String mCustomerAssetId;
  private String mStoreId;
  private String mStoreName;
  private String mPositionInStore;
  private String mChannel;
  /**
   * Boxed types allow null as a third state besides true or false, or besides a number.
   */
  private Boolean mCompetitorsInStore;
  private Boolean mPositionedNextToCompetitors;
  private Integer mNumberOfCompetitors;

  public String getSerialNumber() {
    return mSerialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    mSerialNumber = serialNumber;
  }

  public String getCustomerAssetId() {
    return mCustomerAssetId;
  }

  public void setCustomerAssetId(String customerAssetId) {
    mCustomerAssetId = customerAssetId;
  }

  public String getStoreId() {
    return mStoreId;
  }

  public void setStoreId(String storeId) {
    mStoreId = storeId;
  }

  public String getStoreName() {
    return mStoreName;
  }

  public void setStoreName(String storeName) {
    mStoreName = storeName;
  }

  public String getPositionInStore() {
    return mPositionInStore;
  }

  public void setPositionInStore(String positionInStore) {
    mPositionInStore = positionInStore;
  }

  public String getChannel() {
    return mChannel;
  }

  public void setChannel(String channel) {
    mChannel = channel;
  }

  /**
   * Include.ALWAYS makes Jackson emit this property even when null, overriding any non-null
   * inclusion set on the class or mapper; the two getters below use the same setting.
   */
  @JsonInclude(JsonInclude.Include.ALWAYS)
  public Boolean getCompetitorsInStore() {
    return mCompetitorsInStore;
  }

  public void setCompetitorsInStore(Boolean competitorsInStore) {
    mCompetitorsInStore = competitorsInStore;
  }

  @JsonInclude(JsonInclude.Include.ALWAYS)
  public Integer getNumberOfCompetitors() {
    return mNumberOfCompetitors;
  }

  public void setNumberOfCompetitors(Integer numberOfCompetitors) {
    mNumberOfCompetitors = numberOfCompetitors;
  }

  @JsonInclude(JsonInclude.Include.ALWAYS)
  public Boolean getPositionedNextToCompetitors() {
    return mPositionedNextToCompetitors;
  }

  public void setPositionedNextToCompetitors(Boolean positionedNextToCompetitors) {
    mPositionedNextToCompetitors = positionedNextToCompetitors;
  }
}
