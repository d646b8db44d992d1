/*
 * Root of the configuration XML: Simple XML fills the list from the "appSettings" element list,
 * which is required because it is not marked optional, while strict=false skips any other content.
 */
package com.brivibex.elstat.oem.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root( strict = false )
public class Configuration
{
    @ElementList( name = "appSettings" )
    private List<AddParamSetting> mAddParamSettings;

    public List<AddParamSetting> getAddParamSettings()
    {
        return mAddParamSettings;
    }

    public void setAddParamSettings( List<AddParamSetting> addParamSettings )
    {
        mAddParamSettings = addParamSettings;
    }
}
