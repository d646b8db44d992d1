/*
 * Mutable bean holding a firmware code, a raw integer value and a string code; the two ints start
 * at 0 and the code at null until their setters run.
 */
package com.brivibex.elstat.model.cloud;

public class ParameterValue {

    private int firmwareCode;
    private int rawValue;
    private String code;

    public int getFirmwareCode() {
        return firmwareCode;
    }

    public void setFirmwareCode(int firmwareCode) {
        this.firmwareCode = firmwareCode;
    }

    public int getRawValue() {
        return rawValue;
    }

    public void setRawValue(int rawValue) {
        this.rawValue = rawValue;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
