// Stand-in for FragmentArgs' ParcelerArgsBundler (not served by any registry): keeps a @Parcel object in the arguments Bundle through org.parceler.Parcels.
package com.hannesdorfmann.fragmentargs.bundler;

import android.os.Bundle;

import org.parceler.Parcels;

public class ParcelerArgsBundler implements ArgsBundler<Object> {

  @Override
  public void put(String key, Object value, Bundle bundle) {
    bundle.putParcelable(key, Parcels.wrap(value));
  }

  @Override
  public <V> V get(String key, Bundle bundle) {
    return Parcels.unwrap(bundle.getParcelable(key));
  }
}
