/*
 * Presents a parsed AddParamSetting as a NexoParameter, so settings that come from the
 * configuration XML can be handled through the same type as other parameters. Every override reads
 * the wrapped setting again on each call, so later changes to that setting show up at once.
 * Numbers are parsed through NexoParameterReader.parseValue, always in Celsius, and each flag is
 * true only when its attribute is exactly "T"; a missing attribute gives false.
 */
package com.brivibex.elstat.oem.model;

import android.text.TextUtils;

import com.brivibex.elstat.ble.NexoParameterReader;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.service.NexoControllerAssets;

public class AddParamSettingWrapper extends NexoParameter
{
    private final AddParamSetting mAddParamSetting;

    public AddParamSettingWrapper( AddParamSetting mAddParamSetting )
    {
        this.mAddParamSetting = mAddParamSetting;

        // Resolve the config value
        resolveConfiguration( 0 );
    }

    @Override
    public int getId()
    {
        // Falls back to -1 when the id is absent or not an integer: Integer.valueOf throws
        // NumberFormatException for null too, so both "12a" and null give -1.
        int result = -1;
        try
        {
            result = Integer.valueOf( mAddParamSetting.getParameterId() );
        }
        catch ( NumberFormatException ignored )
        {
        }
        return result;
    }

    @Override
    public int getMax()
    {
        // Without a maxC attribute the maximum stays Integer.MAX_VALUE, so there is no upper
        // bound; getMin uses Integer.MIN_VALUE in the same way.
        int max = Integer.MAX_VALUE;
        if ( mAddParamSetting.getMax() != null )
        {
            max = NexoParameterReader.parseValue( this, NexoControllerAssets.TemperatureUnit.CELSIUS, mAddParamSetting.getMax(), false );
        }
        return max;
    }

    @Override
    public int getMin()
    {
        int min = Integer.MIN_VALUE;
        if ( mAddParamSetting.getMin()!= null )
        {
            min = NexoParameterReader.parseValue( this, NexoControllerAssets.TemperatureUnit.CELSIUS, mAddParamSetting.getMin(), false );
        }
        return min;
    }

    @Override
    public int getValue()
    {
        // Unlike getMin and getMax, the value is parsed with the last flag set to true, and
        // nothing here guards against a null value string.
        return NexoParameterReader.parseValue( this, NexoControllerAssets.TemperatureUnit.CELSIUS, mAddParamSetting.getParameterValue(), true );
    }

    @Override
    public boolean isCountIn30()
    {
        // An increment of 30 gives true; a missing inc attribute is 0 and gives false.
        return mAddParamSetting.getIncrement() == 30;
    }

    @Override
    public boolean isSignedChar()
    {
        // TextUtils.equals accepts null, so a missing attribute compares as not equal and the
        // result is false.
        return TextUtils.equals( "T" , mAddParamSetting.getSigned() );
    }

    @Override
    public boolean isStored10X()
    {
        return TextUtils.equals( "T" , mAddParamSetting.getFloat() );
    }

    @Override
    public boolean isTemperatureParam()
    {
        return TextUtils.equals( "T" , mAddParamSetting.getTemperature() );
    }

    @Override
    public String getCode()
    {
        return mAddParamSetting.getCode();
    }

    @Override
    public boolean isVisible() {
        return TextUtils.equals("T", mAddParamSetting.getVisible());
    }
}
