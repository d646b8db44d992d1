/*
 * Mutable bean for one service log entry with a code, a text value, a raw integer value, a
 * firmware code, and a period time with a separate UTC offset; ServiceLog groups these per
 * controller.
 */
package com.brivibex.elstat.model.log;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class ServiceEvent {
    private String code;
    private String value;
    private Date periodTimeUTC;
    private int utcOffSet;
    private int firmwareCode;
    private int rawValue;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Annotated on both getter and setter so Jackson writes and reads this Date as text in
     * year-month-day hour:minute:second.millisecond form in GMT, whatever the default time zone;
     * text in any other form fails to parse.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
    public Date getPeriodTimeUTC() {
        return periodTimeUTC;
    }

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
    public void setPeriodTimeUTC(Date periodTimeUTC) {
        this.periodTimeUTC = periodTimeUTC;
    }

    public int getUtcOffSet() {
        return utcOffSet;
    }

    public void setUtcOffSet(int utcOffSet) {
        this.utcOffSet = utcOffSet;
    }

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
}
