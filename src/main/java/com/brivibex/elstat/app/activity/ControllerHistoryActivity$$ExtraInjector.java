/*
 * Copies the three required launch extras from a source into a ControllerHistoryActivity's fields,
 * using the finder to look up each key. Keys are read in a fixed order: controllerPeriod,
 * nexoIdentifier, then firmwareVersion. A missing key stops injection with an
 * IllegalStateException, so the fields after it stay unset.
 */
package com.brivibex.elstat.app.activity;

import android.os.Parcelable;

import com.f2prateek.dart.Dart;

import org.parceler.Parcels;

public class ControllerHistoryActivity$$ExtraInjector {
  public static void inject(Dart.Finder finder, ControllerHistoryActivity target, Object source) {
    // The two model extras arrive wrapped as Parcelable and are unwrapped with Parceler;
    // firmwareVersion is a plain String and is only cast.
    Object value = finder.getExtra(source, "controllerPeriod");
    if (null == value) {
      throw new IllegalStateException("Required extra with key 'controllerPeriod' for field 'mControllerPeriod' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.controllerPeriod = Parcels.unwrap((Parcelable) value);
    value = finder.getExtra(source, "nexoIdentifier");
    if (null == value) {
      throw new IllegalStateException("Required extra with key 'nexoIdentifier' for field 'mNexoIdentifier' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.nexoIdentifier = Parcels.unwrap((Parcelable) value);
    value = finder.getExtra(source, "firmwareVersion");
    if (null == value) {
      throw new IllegalStateException("Required extra with key 'firmwareVersion' for field 'mFirmwareVersion' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.firmwareVersion = (java.lang.String) value;
  }
}
