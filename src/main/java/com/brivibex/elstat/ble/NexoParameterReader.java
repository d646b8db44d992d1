/*
 * Loads parameter definitions from the "parameters.json" asset when constructed, replaces their
 * text fields with localized string resources, and hands the list out through getParameters.
 * Static helpers convert raw device integers into display numbers and strings and back. They go by
 * the parameter's value type, its temperature and offset flags, and a Celsius or Fahrenheit unit.
 * toRawValue always clamps its result to the parameter's min and max, and parseValue clamps on
 * request. validateParameters compares selected parameters in Celsius, optionally replaced by
 * override values, and appends numbered warnings.
 */
package com.brivibex.elstat.ble;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.service.NexoControllerAssets;
import com.brivibex.elstat.model.table.TableRow;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NexoParameterReader {
    /**
     * Null when the asset cannot be read or parsed, because the exception is only logged.
     */
    private ArrayList<NexoParameter> parameters;
    private Context context;

    public NexoParameterReader(Context context) {
        this.context = context;
        loadParameters();
    }

    /**
     * Runs synchronously on the constructor's thread.
     */
    private void loadParameters( ) {
        java.io.BufferedInputStream bufferedInputStream = null;
        java.io.InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open("parameters.json");
            bufferedInputStream = new java.io.BufferedInputStream(inputStream);
            // The cast relies on Jackson building a List target as an ArrayList by default.
            parameters = (ArrayList<NexoParameter>) new ObjectMapper().readValue(bufferedInputStream, new TypeReference<List<NexoParameter>>() {
            });
            // Localization
            if(parameters != null) {
                // Each text field is treated as a string resource name, and localizeString falls
                // back to the name itself, so untranslated entries stay readable. Empty
                // descriptions and null arrays or tables are left as they are.
                for (int i = 0; i< parameters.size(); i++) {
                    if(!TextUtils.isEmpty(parameters.get(i).getDescription()))
                        parameters.get(i).setDescription(localizeString(parameters.get(i).getDescription()));
                    if(!TextUtils.isEmpty(parameters.get(i).getLongDescription()))
                        parameters.get(i).setLongDescription(localizeString(parameters.get(i).getLongDescription()));
                    if(parameters.get(i).getStringValues() != null) {
                        parameters.get(i).setStringValues(localizeStrings(parameters.get(i).getStringValues()));
                    }
                    if(parameters.get(i).getDescriptionTable() != null) {
                        parameters.get(i).setDescriptionTable(localizeTableRows(parameters.get(i).getDescriptionTable()));
                    }
                    if(parameters.get(i).getDescriptionTableAlternativeForNode() != null)
                        parameters.get(i).setDescriptionTableAlternativeForNode(localizeString(parameters.get(i).getDescriptionTableAlternativeForNode()));
                }
            }
        }
        catch (Exception x) {
            // Any failure, including a missing asset, is logged to Crashlytics and leaves
            // parameters null or only partly localized.
            Crashlytics.logException(x);
        }
        finally {
            // Each close has its own try, so one failing close does not skip the other.
            if (bufferedInputStream != null)
                try {bufferedInputStream.close();} catch (Exception ignored) {}
            if (inputStream != null)
                try {inputStream.close();} catch (Exception ignored) {}
        }
    }

    public ArrayList<NexoParameter> getParameters() {
        return parameters;
    }

    public static String formatValueOrDefault (NexoParameter parameter, NexoControllerAssets.TemperatureUnit tempUnit, boolean defualtValue, boolean single) {
        // defualtValue picks the parameter's default instead of its current value.
        return formatRawValue(parameter, tempUnit, defualtValue ? parameter.getDefault() : parameter.getValue(), single);
    }

    public static String formatValue (NexoParameter parameter, NexoControllerAssets.TemperatureUnit tempUnit, int rawValue) {
        return formatRawValue(parameter, tempUnit, rawValue, true);
    }

    /** Formats raw integer value into human-readable string.
     * @return String value in human-readable format.
     */
    public static String formatRawValue (NexoParameter parameter, NexoControllerAssets.TemperatureUnit tempUnit, int rawValue, boolean single) {
        String retVal = null;
        switch (parameter.getValueType()) {
            case SCALER_INTEGER:
                // For whole-number temperatures the raw value is already degrees Celsius; in
                // Fahrenheit, raw 20 shows as 68 and an offset of 5 as 9. Unit and plain
                // parameters use the raw value unchanged.
                int displayInt = celsiusToDisplayInt(rawValue, tempUnit, parameter.isOffset());
                retVal = parameter.isTemperatureParam() ? formatTemperatureInt(displayInt, tempUnit, single) : parameter.isUnitParam() ? formatUnitInt(rawValue, parameter, single) : String.valueOf(rawValue);
                break;
            case SCALER_DECIMAL_10:
                // Raw values hold tenths, so 215 is 21.5 °C; in Fahrenheit that becomes 70.7,
                // which celsiusToDisplayFloat rounds to 71.
                float displayFloat = celsiusToDisplayFloat(rawValue / 10f, tempUnit, parameter.isOffset());
                retVal = parameter.isTemperatureParam() ? formatTemperatureFloat(displayFloat, tempUnit, single) : parameter.isUnitParam() ? formatUnitFloat(rawValue / 10f, parameter, single) : String.format("%.1f", rawValue / 10f);
                break;
            case SCALER_DECIMAL_10_SIGNED:
                // Only the low 8 bits count, read as a signed byte: raw 250 becomes -6 and is
                // shown as -0.6.
                byte byteValue = Integer.valueOf(rawValue).byteValue();
                float fd = celsiusToDisplayFloat(byteValue / 10f, tempUnit, parameter.isOffset());
                retVal = parameter.isTemperatureParam() ? formatTemperatureFloat(fd, tempUnit, single) : parameter.isUnitParam() ? formatUnitFloat(byteValue / 10f, parameter, single) : String.format("%.1f", byteValue / 10f);
                break;
            case SCALER_INTEGER_SIGNED:
                // Same low-byte reading as the signed tenths case, without the division by 10.
                byte b = Integer.valueOf(rawValue).byteValue();
                int i = celsiusToDisplayInt(b, tempUnit, parameter.isOffset());
                retVal = parameter.isTemperatureParam() ? formatTemperatureInt(i, tempUnit, single) : parameter.isUnitParam() ? formatUnitInt(b, parameter, single) : String.valueOf(b);
                break;
            case VALUES:
                // An index past the end of the value list is replaced by the default, and if that
                // is also past the end, the first entry is shown.
                if (rawValue >= parameter.getStringValues().length)
                    rawValue = parameter.getDefault();
                retVal = rawValue < parameter.getStringValues().length ? parameter.getStringValues()[rawValue] : parameter.getStringValues()[0];
                break;
            case HEX:
                // Single hex digits get a leading zero: 10 gives "0x0a" and 255 gives "0xff".
                String hexValue = Integer.toHexString(rawValue);
                retVal = "0x" + (hexValue.length() == 1 ? "0" + hexValue : hexValue);
                break;
        }
        return retVal;
    }

    /**
     * Converts raw value to value in display unit.
     * @return float value in display unit.
     */
    public static float toDisplayValue(NexoParameter parameter, NexoControllerAssets.TemperatureUnit tempUnit, int rawValue) {
        // Unlike formatRawValue, this gives unit parameters no special handling, and list or hex
        // values come back as the raw number.
        float retVal = 0f;
        switch (parameter.getValueType()) {
            case SCALER_INTEGER:
                retVal = parameter.isTemperatureParam() ? celsiusToDisplayInt(rawValue, tempUnit, parameter.isOffset()) : rawValue;
                break;
            case SCALER_DECIMAL_10:
                retVal = parameter.isTemperatureParam() ? celsiusToDisplayFloat(rawValue / 10f, tempUnit, parameter.isOffset()) : rawValue / 10f;
                break;
            case SCALER_DECIMAL_10_SIGNED:
                byte byteValue = Integer.valueOf(rawValue).byteValue();
                retVal = parameter.isTemperatureParam() ? celsiusToDisplayFloat(byteValue / 10f, tempUnit, parameter.isOffset()) : byteValue / 10f;
                break;
            case SCALER_INTEGER_SIGNED:
                byte b = Integer.valueOf(rawValue).byteValue();
                retVal = parameter.isTemperatureParam() ? celsiusToDisplayInt(b, tempUnit, parameter.isOffset()) : b;
                break;
            case VALUES:
                retVal = rawValue;
                break;
            case HEX:
                retVal = rawValue;
                break;
        }
        return retVal;
    }

    /**
     * Converts display value to raw value.
     * @return int raw value, clamped to the parameter's range.
     */
    public static int toRawValue(NexoParameter parameter, NexoControllerAssets.TemperatureUnit tempUnit, float displayValue) {
        int retVal = 0;
        switch (parameter.getValueType()) {
            case SCALER_INTEGER:
                retVal = parameter.isTemperatureParam() ? Math.round(displayToCelsiusFloat(displayValue, tempUnit, parameter.isOffset())) : Math.round(displayValue);
                break;
            case SCALER_DECIMAL_10:
                // Temperatures are converted back to Celsius before scaling by 10 and rounding: 70
                // °F gives (70 - 32) * 5 / 9 = 21.11, times 10, rounded to 211.
                retVal = parameter.isTemperatureParam() ? Math.round(displayToCelsiusFloat(displayValue, tempUnit, parameter.isOffset()) * 10f) : Math.round(displayValue * 10f);
                break;
            case SCALER_DECIMAL_10_SIGNED:
                // The byte cast keeps the low 8 bits, the same signed reading that formatRawValue
                // uses.
                retVal = parameter.isTemperatureParam() ? (byte) Math.round(displayToCelsiusFloat(displayValue, tempUnit, parameter.isOffset()) * 10f) : (byte) Math.round(displayValue * 10f);
                break;
            case SCALER_INTEGER_SIGNED:
                retVal = parameter.isTemperatureParam() ? (byte) Math.round(displayToCelsiusFloat(displayValue, tempUnit, parameter.isOffset())) : (byte) Math.round(displayValue);
                break;
            // List and hex types keep 0 here, which clampToRange then pulls into the parameter's
            // range.
            case VALUES:
                break;
            case HEX:
                break;
        }
        return clampToRange(retVal, parameter);
    }

    /**
     * Converts human-readable value back into raw value.
     * @return int raw value.
     */
    public static int parseValue (NexoParameter parameter, NexoControllerAssets.TemperatureUnit tempUnit, String stringValue, boolean clamp) {
        // Whole-number types are first parsed as integers; a decimal string such as "21.5" throws
        // and is handled below.
        int retVal = 0;
        try {
            switch (parameter.getValueType()) {
                case SCALER_INTEGER:
                    retVal = parameter.isTemperatureParam() ? displayToCelsiusInt(Integer.parseInt(stringValue), tempUnit, parameter.isOffset()) : Integer.parseInt(stringValue);
                    break;
                case SCALER_DECIMAL_10:
                    // Tenths types parse as float from the start.
                    retVal = parameter.isTemperatureParam() ? Math.round(displayToCelsiusFloat(Float.parseFloat(stringValue), tempUnit, parameter.isOffset()) * 10f) : Math.round(Float.parseFloat(stringValue) * 10f);
                    break;
                case SCALER_DECIMAL_10_SIGNED:
                    retVal = parameter.isTemperatureParam() ? (byte) Math.round(displayToCelsiusFloat(Float.parseFloat(stringValue), tempUnit, parameter.isOffset()) * 10f) : (byte) Math.round(Float.parseFloat(stringValue) * 10f);
                    break;
                case SCALER_INTEGER_SIGNED:
                    retVal = parameter.isTemperatureParam() ? (byte) displayToCelsiusInt(Integer.parseInt(stringValue), tempUnit, parameter.isOffset()) : (byte) Integer.parseInt(stringValue);
                    break;
            }
        }
        catch (java.lang.NumberFormatException xx) { // Try to parse float if was unable to parse int
            switch (parameter.getValueType()) {
                case SCALER_INTEGER:
                    retVal = parameter.isTemperatureParam() ? Math.round(displayToCelsiusFloat(Float.parseFloat(stringValue), tempUnit, parameter.isOffset())) : Math.round(Float.parseFloat(stringValue));
                    break;
                case SCALER_DECIMAL_10:
                    retVal = parameter.isTemperatureParam() ? Math.round(displayToCelsiusFloat(Float.parseFloat(stringValue), tempUnit, parameter.isOffset())) : Math.round(Float.parseFloat(stringValue));
                    break;
                case SCALER_INTEGER_SIGNED:
                case SCALER_DECIMAL_10_SIGNED:
                    retVal = parameter.isTemperatureParam() ? (byte) Math.round(displayToCelsiusFloat(Float.parseFloat(stringValue), tempUnit, parameter.isOffset())) : (byte) Math.round(Float.parseFloat(stringValue));
                    break;
            }
        }
        // With clamp false, the converted value is returned even when it lies outside the
        // parameter's range.
        return clamp ? clampToRange(retVal, parameter) : retVal;
    }

    private static String formatTemperatureFloat(float value, NexoControllerAssets.TemperatureUnit tempUnit, boolean single) {
        String strVal;
        // Celsius keeps one decimal; any other unit is cut to whole degrees by the int cast.
        if(tempUnit == NexoControllerAssets.TemperatureUnit.CELSIUS)
            strVal = String.format("%.1f", value);
        else
            strVal = String.valueOf((int)value);

        // The suffix is added only for single display, and any unit other than Fahrenheit is
        // labeled Celsius.
        return single ? strVal + (tempUnit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT ? "°F" : "°C") : strVal;
    }

    private static String formatTemperatureInt(int value, NexoControllerAssets.TemperatureUnit tempUnit, boolean single) {
        return single ? String.valueOf(value) + (tempUnit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT ? "°F" : "°C") : String.valueOf(value);
    }

    private static String formatUnitFloat(float value, NexoParameter parameter, boolean single) {
        String strVal = String.format("%.1f", value);
        // The singular unit name is used for 0 and 1 and whenever no plural is given, so 2.0 gets
        // the plural; without single, only the number is returned.
        strVal += single ? " " + ((value == 1 || value == 0 || parameter.getUnitNamePluralOther() == null) ? parameter.getUnitName() : parameter.getUnitNamePluralOther()) : "";
        return strVal;
    }

    private static String formatUnitInt(int value, NexoParameter parameter, boolean single) {
        String strVal = String.valueOf(value);
        strVal += single ? " " + ((value == 1 || value == 0 || parameter.getUnitNamePluralOther() == null) ? parameter.getUnitName() : parameter.getUnitNamePluralOther()) : "";
        return strVal;
    }

    private static int celsiusToDisplayInt( int value, NexoControllerAssets.TemperatureUnit tempUnit, boolean isOffset) {
        if(tempUnit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT) {
            // Offset parameters are temperature differences, so they are only scaled by 9/5,
            // without the 32-degree shift.
            value = isOffset ? Math.round((value * 9f / 5f)) : Math.round((value * 9f / 5f) + 32);
        }
        return value;
    }

    private static float celsiusToDisplayFloat( float value, NexoControllerAssets.TemperatureUnit tempUnit, boolean isOffset) {
        if(tempUnit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT) {
            // Math.round yields a whole number even though the result is a float, so Fahrenheit
            // display values carry no fraction.
            value = isOffset ? Math.round(value * 9f / 5f) : Math.round((value * 9f / 5f) + 32f);
        }
        return value;
    }

    private static int displayToCelsiusInt( int value, NexoControllerAssets.TemperatureUnit tempUnit, boolean isOffset) {
        if(tempUnit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT)
            value = isOffset ? Math.round(value * 5f / 9f) : Math.round((value - 32f) * 5f / 9f);

        return value;
    }

    private static float displayToCelsiusFloat( float value, NexoControllerAssets.TemperatureUnit tempUnit, boolean isOffset) {
        if(tempUnit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT)
            value = isOffset ? Math.round(value) * 5f / 9f : (Math.round(value) - 32f) * 5f / 9f;

        return value;
    }

    private static int clampToRange(int value, NexoParameter parameter) {
        // For signed-char parameters the stored limits are read as signed bytes, so a limit stored
        // as 206 becomes -50.
        int min = parameter.isSignedChar() ? (byte) parameter.getMin() : parameter.getMin();
        int max = parameter.isSignedChar() ? (byte) parameter.getMax() : parameter.getMax();

        if (value > max) return max;
        if (value < min) return min;

        return value;
    }

    private String localizeString(String key) {
        try {
            Resources res = context.getResources();
            // getIdentifier returns 0 for an unknown name, and getString(0) throws
            // NotFoundException, so the key is returned unchanged.
            return res.getString( res.getIdentifier(key, "string", context.getPackageName()) );
        } catch (android.content.res.Resources.NotFoundException ex) {
            return key;
        }
    }

    private String[] localizeStrings(String[] items) {
        // Builds a new array and leaves the input array untouched.
        String[] strings = new String[items.length];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = localizeString(items[i]);
        }
        return strings;
    }

    private ArrayList<TableRow> localizeTableRows(ArrayList<TableRow> rows) {
        // Rows are changed in place, and the same list is returned.
        for(TableRow row : rows) {
            ArrayList<String> localizedCells = Lists.newArrayList();
            for(String cell: row.getContent()) {
                localizedCells.add(localizeString(cell));
            }
            row.setContent(localizedCells);
        }
        return rows;
    }

    /**
     * Appends one message to warnings for each failed relation. Other device types are not
     * checked.
     */
    public static void validateParameters(Context context, NexoDeviceInfo.NexoType type, List<NexoParameter> parameters, Map<Integer, NexoParameter> overrideValues, List<String> warnings) {
        // These four types get five relations, while CMS_200 gets only the first two.
        if(type == NexoDeviceInfo.NexoType.CMS_100 ||
                type == NexoDeviceInfo.NexoType.EMS_100 ||
                type == NexoDeviceInfo.NexoType.NEXO_NODE ||
                type == NexoDeviceInfo.NexoType.NEXO_THERMOSTAT) {
            validatePairRelation(context, parameters, overrideValues, warnings, "sp", "dtt");
            validatePairRelation(context, parameters, overrideValues, warnings, "ssp", "sp");
            validateTripleRelation(context, parameters, overrideValues, warnings, "ipd", "ssp", "sd");
            validatePairRelation(context, parameters, overrideValues, warnings, "ipd", "dtd");
            validateTripleRelation(context, parameters, overrideValues, warnings, "dtd", "sp", "dif");
        } else if(type == NexoDeviceInfo.NexoType.CMS_200) {
            validatePairRelation(context, parameters, overrideValues, warnings, "sp", "dtt");
            validatePairRelation(context, parameters, overrideValues, warnings, "ssp", "sp");
        }
    }

    private static void validatePairRelation(Context context, List<NexoParameter> parameters, Map<Integer, NexoParameter> overrideValues, List<String> warnings, String paramCode1, String paramCode2) {
        validateTripleRelation(context, parameters, overrideValues, warnings, paramCode1, paramCode2, null);
    }

    private static void validateTripleRelation(Context context, List<NexoParameter> parameters, Map<Integer, NexoParameter> overrideValues, List<String> warnings, String paramCode1, String paramCode2, String paramCode3) {
        // Requires value1 > value2 + value3; when that does not hold and the first two codes were
        // both found, one warning is added.
        float value1 = 0, value2 = 0, value3 = 0;
        NexoParameter param1 = null, param2 = null, param3 = null;

        // Codes match case-insensitively, and a later duplicate replaces an earlier match. A null
        // paramCode3 never matches, so the pair form compares against 0.
        for (NexoParameter parameter : parameters) {
            if(parameter.getCode().equalsIgnoreCase(paramCode1)) param1 = parameter;
            if(parameter.getCode().equalsIgnoreCase(paramCode2)) param2 = parameter;
            if(parameter.getCode().equalsIgnoreCase(paramCode3)) param3 = parameter;
        }

        // Replacing params with override values
        if(overrideValues != null) {
            // An override, looked up by parameter id, replaces the whole parameter object, and its
            // value is the one compared.
            if(param1 != null && overrideValues.containsKey(param1.getId()))
                param1 = overrideValues.get(param1.getId());

            if(param2 != null && overrideValues.containsKey(param2.getId()))
                param2 = overrideValues.get(param2.getId());

            if(param3 != null && overrideValues.containsKey(param3.getId()))
                param3 = overrideValues.get(param3.getId());
        }

        // All values are compared in Celsius display units, so the outcome does not depend on the
        // user's temperature unit; a parameter that is not found counts as 0.
        value1 = param1 != null ? NexoParameterReader.toDisplayValue(param1, NexoControllerAssets.TemperatureUnit.CELSIUS, param1.getValue()) : 0f;
        value2 = param2 != null ? NexoParameterReader.toDisplayValue(param2, NexoControllerAssets.TemperatureUnit.CELSIUS, param2.getValue()) : 0f;
        value3 = param3 != null ? NexoParameterReader.toDisplayValue(param3, NexoControllerAssets.TemperatureUnit.CELSIUS, param3.getValue()) : 0f;

        // For example, a first value of 5.0 against 4.0 and 1.0 gives 5.0 <= 5.0, so a warning is
        // added.
        if(value1 <= value2 + value3) {
            if(param1 != null && param2 != null) {
                // The message number is warnings.size() + 1, so warnings from successive calls are
                // numbered consecutively.
                if(param3 == null)
                    warnings.add(context.getString(R.string.msg_validation_param_single_stub, String.valueOf(warnings.size() + 1), param1.getCode(), param2.getCode()));
                else
                    warnings.add(context.getString(R.string.msg_validation_param_double_stub, String.valueOf(warnings.size() + 1), param1.getCode(), param2.getCode(), param3.getCode()));
            }
        }
    }
}
