/*
 * Plain bean holding an id, a description and a manufacturer id; the @Parcel annotation lets
 * Parceler move it through an Android Parcel by way of its getters and setters.
 */
package com.brivibex.elstat.model.commissioning;

import org.parceler.Parcel;

@Parcel
public class CoolerModel {
  private int mId;
  private String mDescription;
  private int mCoolerManufacturerId;

  public int getId() {
    return mId;
  }

  public void setId(int id) {
    mId = id;
  }

  public int getCoolerManufacturerId() {
    return mCoolerManufacturerId;
  }

  public void setCoolerManufacturerId(int coolerManufacturerId) {
    mCoolerManufacturerId = coolerManufacturerId;
  }

  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String description) {
    mDescription = description;
  }
}
