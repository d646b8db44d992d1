/*
 * Describes one device parameter: its id and code, numeric range, default and current value, unit
 * names, texts, display type, and allowed or named values. A packed configuration int carries flag
 * bits that isCountIn30, isStored10X, isSignedChar and isTemperatureParam test.
 * resolveConfiguration stores that int and derives the value type from the stored-10x and
 * signed-char bits. The class is annotated for Parceler, whose wrapper reads and writes each field
 * through these getters and setters.
 */
package com.brivibex.elstat.model;

import android.text.TextUtils;

import com.brivibex.elstat.model.table.TableRow;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class NexoParameter implements Cloneable {

    // Bit positions within the configuration value
    private static final int CONFIGURATION_BIT_COUNT_IN_30 = 6;
    private static final int CONFIGURATION_BIT_STORED_10_X = 5;
    private static final int CONFIGURATION_BIT_SIGNED_CHAR = 4;
    /**
     * Bit 7 is 0x80, the highest of the four flags; the others are 0x40, 0x20 and 0x10.
     */
    private static final int CONFIGURATION_BIT_TEMPERATURE_PARAM = 7;

    private int mId;
    private String mCode;
    private int mMin;
    private int mMax;
    private int mDefault;
    private String mUnitName;
    private String mUnitNamePluralOther;
    private int mValue;
    private String mDescription;
    private String mLongDescription;
    /**
     * New instances default to a seek bar; a value set explicitly, including null, replaces it.
     */
    private ParameterType mType = ParameterType.SEEK_BAR;
    private String[] mStringValues;
    /**
     * Stays null until it is set directly or by resolveConfiguration.
     */
    private ValueType mValueType;
    /**
     * Packed flag bits tested by the is methods below; only bits 4 to 7 are read in this class.
     */
    private int mConfiguration;
    private boolean mVisible;
    private ArrayList<TableRow> mDescriptionTable;
    private String mDescriptionTableAlternativeForNode;
    private boolean mOffset;
    private int[] mAllowedValues;

    public NexoParameter() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public int getDefault() {
        return mDefault;
    }

    public void setDefault(int defaultValue) {
        mDefault = defaultValue;
    }

    public int getMin() {
        return mMin;
    }

    public void setMin(int min) {
        mMin = min;
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        mMax = max;
    }

    public String getUnitName() {
        return mUnitName;
    }

    public void setUnitName(String unitName) {
        mUnitName = unitName;
    }

    public String getUnitNamePluralOther() {
        return mUnitNamePluralOther;
    }

    public void setUnitNamePluralOther(String unitNamePluralOther) {
        mUnitNamePluralOther = unitNamePluralOther;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getLongDescription() {
        return mLongDescription;
    }

    public void setLongDescription(String longDescription) {
        mLongDescription = longDescription;
    }

    public ParameterType getType() {
        return mType;
    }

    public void setType(ParameterType type) {
        mType = type;
    }

    public ValueType getValueType() {
        return mValueType;
    }

    public void setValueType(ValueType valueType) {
        mValueType = valueType;
    }

    public String[] getStringValues() {
        return mStringValues;
    }

    public void setStringValues(String[] stringValues) {
        mStringValues = stringValues;
    }

    public int getConfiguration() {
        return mConfiguration;
    }

    public void setConfiguration(int configuration) {
        mConfiguration = configuration;
    }

    public ArrayList<TableRow> getDescriptionTable() {
        return mDescriptionTable;
    }

    public void setDescriptionTable(ArrayList<TableRow> descriptionTable) {
        mDescriptionTable = descriptionTable;
    }

    public String getDescriptionTableAlternativeForNode() {
        return mDescriptionTableAlternativeForNode;
    }

    public void setDescriptionTableAlternativeForNode(String descriptionTableAlternativeForNode) {
        mDescriptionTableAlternativeForNode = descriptionTableAlternativeForNode;
    }

    public boolean isCountIn30() {
        // Masks a single bit; for example configuration 0x45 has bit 6 (0x40) set, so this returns
        // true.
        return (mConfiguration & (1 << CONFIGURATION_BIT_COUNT_IN_30)) > 0;
    }

    public boolean isStored10X() {
        return (mConfiguration & (1 << CONFIGURATION_BIT_STORED_10_X)) > 0;
    }

    public boolean isSignedChar() {
        return (mConfiguration & (1 << CONFIGURATION_BIT_SIGNED_CHAR)) > 0;
    }

    public boolean isTemperatureParam() {
        return (mConfiguration & (1 << CONFIGURATION_BIT_TEMPERATURE_PARAM)) > 0;
    }

    public boolean isUnitParam() {
        // True when the unit name is neither null nor empty.
        return !TextUtils.isEmpty(mUnitName);
    }

    public boolean isOffset() {
        return mOffset;
    }

    public void setOffset(boolean offset) {
        mOffset = offset;
    }

    public int[] getAllowedValues() {
        return mAllowedValues;
    }

    public void setAllowedValues(int[] allowedValues) {
        mAllowedValues = allowedValues;
    }

    /**
     * The three checks cover each case with bit 5 or bit 4 set: 0x20 gives SCALER_DECIMAL_10, 0x30
     * gives SCALER_DECIMAL_10_SIGNED and 0x10 gives SCALER_INTEGER_SIGNED. With neither bit set,
     * the existing value type is kept and only a null one becomes SCALER_INTEGER. So a parameter
     * already marked VALUES or HEX keeps that type, and a second call with configuration 0 does
     * not undo an earlier signed or decimal result.
     */
    public void resolveConfiguration(final int configuration) {
        setConfiguration(configuration);

        // The is methods read mConfiguration, so setConfiguration must run before these checks or
        // they would test the previous bits.
        if (isStored10X() && !isSignedChar()) {
            mValueType = ValueType.SCALER_DECIMAL_10;
        }

        if (isStored10X() && isSignedChar()) {
            mValueType = ValueType.SCALER_DECIMAL_10_SIGNED;
        }

        if (!isStored10X() && isSignedChar()) {
            mValueType = ValueType.SCALER_INTEGER_SIGNED;
        }

        if (mValueType == null) {
            mValueType = ValueType.SCALER_INTEGER;
        }
    }

    /**
     * Decoded by name in the parcel wrapper, so a name written by write must still exist as a
     * constant when it is read.
     */
    public enum ValueType {
        SCALER_INTEGER,
        SCALER_DECIMAL_10,
        SCALER_DECIMAL_10_SIGNED,
        SCALER_INTEGER_SIGNED,
        VALUES,
        HEX
    }

    public enum ParameterType {
        SWITCH,
        EDIT_TEXT,
        SEEK_BAR
    }
}
