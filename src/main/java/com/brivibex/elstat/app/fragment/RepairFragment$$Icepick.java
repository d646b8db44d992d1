/*
 * Copies the state fields of a RepairFragment into a Bundle and back, with each value stored under
 * a key equal to its field name through a helper that is built with this class's name as a key
 * prefix. save writes the superclass state first and then the fields. restore reads the fields
 * first and then hands the bundle to the superclass. The key strings in the two methods must match
 * exactly, or a value saved under one key is never read back under another.
 */
package com.brivibex.elstat.app.fragment;

import android.os.Bundle;

import com.brivibex.elstat.repair.RepairGeneratorConstants;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class RepairFragment$$Icepick<T extends com.brivibex.elstat.app.fragment.RepairFragment> extends Injector.Object<T> {
  /**
   * No custom bundlers are registered, so each field goes through the helper's typed get and put
   * methods for int, String, Serializable or float.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("com.brivibex.elstat.app.fragment.RepairFragment$$Icepick.", BUNDLERS);

  @Override
  public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state to read, so every field keeps its current value,
    // such as 0, null or 0f for a new instance.
    if (state == null) {
      return;
    }
    target.mUpdateDeviceSensorDataRequestId = H.getInt(state, "mUpdateDeviceSensorDataRequestId");
    target.mNexoParameterListRequestId = H.getInt(state, "mNexoParameterListRequestId");
    target.mSetNexoParameterRequestId = H.getInt(state, "mSetNexoParameterRequestId");
    target.mSetRelayLightRequestId = H.getInt(state, "mSetRelayLightRequestId");
    target.mSetRelayCompressorRequestId = H.getInt(state, "mSetRelayCompressorRequestId");
    target.mSetRelayFanRequestId = H.getInt(state, "mSetRelayFanRequestId");
    target.mSetRelayHeaterRequestId = H.getInt(state, "mSetRelayHeaterRequestId");
    target.mCheckAlarmActiveRequestId = H.getInt(state, "mCheckAlarmActiveRequestId");
    target.mCurrentPropertyName = H.getString(state, "mCurrentPropertyName");
    target.mCurrentPropertyNameForSensor = H.getString(state, "mCurrentPropertyNameForSensor");
    // The enum values are stored as Serializable and cast back on read, so a value saved as a
    // different type would throw ClassCastException here.
    target.mCommandTypeForParam = (RepairGeneratorConstants.CommandType) H.getSerializable(state, "mCommandTypeForParam");
    target.mCommandTypeForSensor = (RepairGeneratorConstants.CommandType) H.getSerializable(state, "mCommandTypeForSensor");
    target.mCommandTypeForAlarmChecking = (RepairGeneratorConstants.CommandType) H.getSerializable(state, "mCommandTypeForAlarmChecking");
    target.mLastHtParamValue = H.getFloat(state, "mLastHtParamValue");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    // The superclass state is written before the fields, which mirrors restore, where the
    // superclass state is read after them.
    super.save(target, state);
    H.putInt(state, "mUpdateDeviceSensorDataRequestId", target.mUpdateDeviceSensorDataRequestId);
    H.putInt(state, "mNexoParameterListRequestId", target.mNexoParameterListRequestId);
    H.putInt(state, "mSetNexoParameterRequestId", target.mSetNexoParameterRequestId);
    H.putInt(state, "mSetRelayLightRequestId", target.mSetRelayLightRequestId);
    H.putInt(state, "mSetRelayCompressorRequestId", target.mSetRelayCompressorRequestId);
    H.putInt(state, "mSetRelayFanRequestId", target.mSetRelayFanRequestId);
    H.putInt(state, "mSetRelayHeaterRequestId", target.mSetRelayHeaterRequestId);
    H.putInt(state, "mCheckAlarmActiveRequestId", target.mCheckAlarmActiveRequestId);
    H.putString(state, "mCurrentPropertyName", target.mCurrentPropertyName);
    H.putString(state, "mCurrentPropertyNameForSensor", target.mCurrentPropertyNameForSensor);
    H.putSerializable(state, "mCommandTypeForParam", target.mCommandTypeForParam);
    H.putSerializable(state, "mCommandTypeForSensor", target.mCommandTypeForSensor);
    H.putSerializable(state, "mCommandTypeForAlarmChecking", target.mCommandTypeForAlarmChecking);
    H.putFloat(state, "mLastHtParamValue", target.mLastHtParamValue);
  }
}
