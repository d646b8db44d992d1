/*
 * Describes one configuration setting that Simple XML fills from the attributes of a single
 * element, with every attribute optional, so any field may stay null, or 0 for the increment.
 * Flags such as signed, temp, float and show are kept as raw text; AddParamSettingWrapper treats
 * only the exact string "T" as true. The min, max and value strings stay unparsed here and are
 * turned into numbers by the wrapper.
 */
package com.brivibex.elstat.oem.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, attributes and child elements that have no mapped field are ignored
 * instead of failing the whole parse.
 */
@Root(strict = false)
public class AddParamSetting
{
    @Attribute(name = "param", required = false)
    private String mParameterId;

    @Attribute(name = "value", required = false)
    private String mParameterValue;

    @Attribute(name = "signed", required = false)
    private String mSigned;

    @Attribute(name = "temp", required = false)
    private String mTemperature;

    @Attribute(name = "float", required = false)
    private String mFloat;

    /**
     * Read as an int, so a missing attribute leaves 0 and text that is not a number cannot be
     * bound to it; the wrapper only checks whether it equals 30.
     */
    @Attribute(name = "inc", required = false)
    private int mIncrement;

    /**
     * The minC and maxC text is parsed by the wrapper using Celsius; a missing value means that
     * side has no bound.
     */
    @Attribute(name = "minC", required = false)
    private String mMin;

    @Attribute(name = "maxC", required = false)
    private String mMax;

    @Attribute(name = "key", required = false)
    private String mCode;

    /**
     * Only the exact text "T" makes the wrapper report the setting as visible.
     */
    @Attribute(name = "show", required = false)
    private String mVisible;

    public String getParameterId()
    {
        return mParameterId;
    }

    public void setParameterId( String parameterId )
    {
        mParameterId = parameterId;
    }

    public String getParameterValue()
    {
        return mParameterValue;
    }

    public void setParameterValue( String parameterValue )
    {
        mParameterValue = parameterValue;
    }

    public String getSigned()
    {
        return mSigned;
    }

    public void setSigned( String signed )
    {
        mSigned = signed;
    }

    public String getTemperature()
    {
        return mTemperature;
    }

    public void setTemperature( String temperature )
    {
        mTemperature = temperature;
    }

    public String getFloat()
    {
        return mFloat;
    }

    public void setFloat( String isFloat )
    {
        mFloat = isFloat;
    }

    public int getIncrement()
    {
        return mIncrement;
    }

    public void setIncrement( int increment )
    {
        mIncrement = increment;
    }

    public String getMin()
    {
        return mMin;
    }

    public void setMin( String min )
    {
        mMin = min;
    }

    public String getMax()
    {
        return mMax;
    }

    public void setMax( String max )
    {
        mMax = max;
    }

    public String getCode()
    {
        return mCode;
    }

    public void setCode( String code )
    {
        mCode = code;
    }

    public String getVisible() {
        return mVisible;
    }

    public void setVisible(String visible) {
        mVisible = visible;
    }
}
