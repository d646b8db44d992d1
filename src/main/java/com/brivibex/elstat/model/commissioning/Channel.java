/*
 * Holds an id and a description. @Parcel lets Channel$$Parcelable rebuild it through the
 * no-argument constructor and these setters.
 */
package com.brivibex.elstat.model.commissioning;

import org.parceler.Parcel;

@Parcel
public class Channel {
  private int mId;
  private String mDescription;

  public int getId() {
    return mId;
  }

  public void setId(int id) {
    mId = id;
  }

  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String description) {
    mDescription = description;
  }
}
