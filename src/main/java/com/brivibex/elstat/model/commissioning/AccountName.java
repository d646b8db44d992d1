/*
 * Holds an id and a name. @Parcel lets AccountName$$Parcelable copy it through the no-argument
 * constructor and these accessors.
 */
package com.brivibex.elstat.model.commissioning;

import org.parceler.Parcel;

@Parcel
public class AccountName {
  private int mId;
  private String mName;

  public int getId() {
    return mId;
  }

  public void setId(int id) {
    mId = id;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }
}
