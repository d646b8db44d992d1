/*
 * Classifies one scanned barcode string and pulls fields out of it. The constructor makes one
 * Matcher per pattern. getBarcodeType then decides in a fixed order: an empty string is UNKNOWN,
 * an expected fridge or compressor scan wins over any pattern, and after that come the parameters,
 * nexo id, compressor and asset patterns. The field getters call getBarcodeType or matches()
 * before reading groups, because Matcher.group only works after a successful match.
 */
package com.brivibex.elstat.oem.utils;

import android.text.TextUtils;

import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.oem.controller.ConfigToolManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarcodeResolver
{
    public enum BarcodeType
    {
        PARAMETERS_CONFIG_ID,
        NEXO_ID,
        ASSET_ID,
        FRIDGE_ID,
        COMPRESSOR_ID,
        UNKNOWN,
    }

    public enum ParametersCommand
    {
        CHANGE_CONFIGURATION_SETTING,
        UNKNOWN,
    }

    public enum NexoProductPartType
    {
        EMS_100,
        CMS_100,
        CMS_200,
        CMS_200_PSM,
        UNKNOWN,
    }

    private final static Pattern PARAMETERS_PATTERN = Pattern.compile( "\\s*nexo(\\w{3})(\\d{3})(\\d{5})(\\w{3})\\s*" ); // 'nexo[CommandCode][3 digits parameters identifier][5 digits Serial number][3 chars suffix]' => 'nexoCxy99301234TUC'

    private final static Pattern NEXO_ID_PATTERN = Pattern.compile( "\\s*CH(\\d{5})\\d(\\w{7})\\s*" ); // 'CH[5 digits provider][1 digit][7 chars serial number]'

    private final static Pattern COMPRESSOR_ID_PATTERN = Pattern.compile( "\\s*(N\\w0\\w{7})\\s*" ); // 'N[1 char]0[7 chars]', 10 chars starting with 'N', 3rd char is 0

    /**
     * This is checked last, so a string such as "ABC-123", which fits none of the earlier
     * patterns, becomes ASSET_ID; strings that fit an earlier pattern never do.
     */
    private final static Pattern ASSET_ID_PATTERN = Pattern.compile( "^\\s*(^[\\w\\?\\.!\\-@#& ]{1,36}$)\\s*$" ); // String should contain  digits, English alphabet, minus signs, point, exclamation mark, question mark ect max 36 symbols.

    private final String barcode;
    private final ConfigToolManager.ConfigurationCycleState cycleState;
    private Matcher parametersMatcher;
    private Matcher nexoIdMatcher;
    private Matcher compressorIdMatcher;
    private Matcher assetIdMatcher;

    /**
     * barcode must be non-null, because Pattern.matcher is called on it here, before
     * getBarcodeType's empty check can run.
     */
    public BarcodeResolver( String barcode, ConfigToolManager.ConfigurationCycleState cycleState )
    {
        this.barcode = barcode;
        this.cycleState = cycleState;
        parametersMatcher = PARAMETERS_PATTERN.matcher( barcode );
        nexoIdMatcher = NEXO_ID_PATTERN.matcher( barcode );
        compressorIdMatcher = COMPRESSOR_ID_PATTERN.matcher( barcode );
        assetIdMatcher = ASSET_ID_PATTERN.matcher( barcode );
    }

    public BarcodeType getBarcodeType()
    {
        if ( TextUtils.isEmpty( barcode ) )
        {
            return BarcodeType.UNKNOWN;
        }

        // While a fridge or compressor id is expected, any non-empty string is accepted as that
        // type, and no pattern is checked.
        if ( cycleState == ConfigToolManager.ConfigurationCycleState.EXPECTING_FRIDGE_ID || cycleState == ConfigToolManager.ConfigurationCycleState.EXPECTING_COMPRESSOR_ID )
        {
            return cycleState == ConfigToolManager.ConfigurationCycleState.EXPECTING_FRIDGE_ID ? BarcodeType.FRIDGE_ID : BarcodeType.COMPRESSOR_ID;
        }

        // The parameters pattern is tried first. For "nexoCxy99301234TUC" the groups are "Cxy",
        // "993", "01234" and "TUC".
        if ( parametersMatcher.matches() )
        {
            return BarcodeType.PARAMETERS_CONFIG_ID;
        }

        if ( nexoIdMatcher.matches() )
        {
            return BarcodeType.NEXO_ID;
        }

        // A compressor-style string such as "N10ABCDEFG" is also reported as NEXO_ID, and
        // getNexoIdentifier builds an identifier from it.
        if ( compressorIdMatcher.matches() )
        {
            return BarcodeType.NEXO_ID;
        }

        if ( assetIdMatcher.matches() )
        {
            return BarcodeType.ASSET_ID;
        }

        return BarcodeType.UNKNOWN;
    }

    /**
     * Builds barcode string in 'nexoCxy99301234TUC' format
     *
     * @param parameterNumber 3 digits
     * @param serialNumber    5 digits
     * @param suffix          3 chars
     *
     * @return barcode string
     */
    public static String buildConfigBarcode( String parameterNumber, String serialNumber, String suffix )
    {
        // No lengths are checked: buildConfigBarcode("993", "01234", "TUC") gives
        // "nexoCxy99301234TUC", which resolves back to parameter 993, but inputs of other lengths
        // produce a string that PARAMETERS_PATTERN will not match.
        return "nexo" + "Cxy" + parameterNumber + serialNumber + suffix;
    }

    public ParametersCommand getParametersCommand()
    {
        // Because getBarcodeType checks the cycle state first, this returns UNKNOWN while a fridge
        // or compressor id is expected, even for a valid nexo barcode.
        if ( getBarcodeType() == BarcodeType.PARAMETERS_CONFIG_ID )
        {
            String command = parametersMatcher.group( 1 );
            if ( "Cxy".equals( command ) )
            {
                return ParametersCommand.CHANGE_CONFIGURATION_SETTING;
            }
        }
        return ParametersCommand.UNKNOWN;
    }

    public String getSerialNumber()
    {
        // Gives null unless getBarcodeType reports a parameters barcode.
        return getBarcodeType() == BarcodeType.PARAMETERS_CONFIG_ID ? parametersMatcher.group( 3 ) : null;
    }

    public String getSuffix()
    {
        return getBarcodeType() == BarcodeType.PARAMETERS_CONFIG_ID ? parametersMatcher.group( 4 ) : null;
    }

    public int getParameterNumber()
    {
        // The three-digit group becomes an int, so "007" gives 7; any other barcode type gives 0.
        if ( getBarcodeType() == BarcodeType.PARAMETERS_CONFIG_ID )
        {
            try
            {
                return Integer.valueOf( parametersMatcher.group( 2 ) );
            }
            catch ( NumberFormatException ignore )
            {
            }
        }
        return 0;
    }

    public NexoIdentifier getNexoIdentifier()
    {
        // Ignores the cycle state and the type order and matches directly. For "CH2022211234567"
        // the serial is "1234567", the seven characters after the five-digit provider and one
        // extra digit.
        if ( nexoIdMatcher.matches() )
        {
            String serialNumber = nexoIdMatcher.group( 2 );
            return new NexoIdentifier( serialNumber );
        }
        else if ( compressorIdMatcher.matches() )
        {
            String compressorId = compressorIdMatcher.group( 1 );
            // A compressor id passes the same string as both constructor arguments.
            return new NexoIdentifier( compressorId, compressorId );
        }
        return null;
    }

    public NexoProductPartType getProductPartType()
    {
        // Maps the five-digit provider group of a CH barcode, so 20222 gives EMS_100. An unlisted
        // provider, or a barcode that is not a CH barcode, gives UNKNOWN.
        if ( nexoIdMatcher.matches() )
        {
            String providerId = nexoIdMatcher.group( 1 );
            if ( "20222".equals( providerId ) || "20223".equals( providerId ) )
            {
                return NexoProductPartType.EMS_100;
            }
            else if ( "20132".equals( providerId ) || "20133".equals( providerId ) )
            {
                return NexoProductPartType.CMS_100;
            }
            else if ( "24101".equals( providerId ) || "25101".equals( providerId ) )
            {
                return NexoProductPartType.CMS_200;
            }
            else if ( "30001".equals( providerId ) || "30002".equals( providerId ) )
            {
                return NexoProductPartType.CMS_200_PSM;
            }
        }
        return NexoProductPartType.UNKNOWN;
    }

    public String getAssetId()
    {
        // Matches directly and ignores the type order, so a string that getBarcodeType classes as
        // something else, such as a compressor id, can still return an asset id here.
        return assetIdMatcher.matches() ? assetIdMatcher.group( 1 ) : null;
    }
}
