/*
 * Recognizes controller devices in Bluetooth scan results, either from a 17-character advertised
 * name or, when a resource flag allows, from a beacon payload. There are two name forms: "NEXO>00"
 * plus ten letters or digits, and "NEXO" plus a three-character type field plus ten letters or
 * digits, where the trailing ten characters are the serial number. identify, fromName and isValid
 * apply these rules with different acceptance, and all of them rely on extractSerialNumber and
 * parseTypeCode.
 */
package com.brivibex.elstat.ble;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.google.common.base.CharMatcher;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;

public class NexoDeviceParser {
    private static List<BeaconParser> beaconParsers = new ArrayList<BeaconParser>() {{
        add(new BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19"));
        add(new BeaconParser().setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));
    }};

    public static NexoIdentifier identify(Controller controller, byte[] scanData, int rssi, BluetoothDevice device, int customerId, String name) {
        // 17 is the 7-character prefix plus a 10-character serial in either form; this check also
        // keeps the substring calls below in bounds.
        if(name != null && name.length() == 17 ) {

            // The old form is tested first because its prefix also matches "NEXO".
            boolean isOldNodeFormat = name.startsWith("NEXO>00") && CharMatcher.JAVA_LETTER_OR_DIGIT.matchesAllOf(name.substring("NEXO>00".length()));
            if(isOldNodeFormat) {
                return new NexoIdentifier(name, extractSerialNumber(name));
            }
            else if(name.startsWith("NEXO")) {
                boolean isMacInName = CharMatcher.JAVA_LETTER_OR_DIGIT.matchesAllOf(name.substring("NEXO".length() + 3));
                if (isMacInName) {
                    int parsedType = parseTypeCode(name);
                    NexoIdentifier identifier = new NexoIdentifier(name, extractSerialNumber(name));
                    // Type 0, which a non-numeric field also yields, is accepted, as are a
                    // matching customer id, an existing commissioning package or ownership; a
                    // rejected name falls through to beacon parsing.
                    if (parsedType == 0 || parsedType == customerId || controller.getCommissioningController().getSync().hasCommissioningPackage(parsedType) || controller.getOwnershipController().getSync().isCustomerOwner(customerId, identifier))
                        return identifier;
                }
            }
        }

        if (controller.getContext().getResources().getBoolean(R.bool.BLE_RECOGNIZE_BEACON_AS_CONTROLER)) {
            for (BeaconParser beaconParser : beaconParsers) {
                Beacon beacon = beaconParser.fromScanData(scanData, rssi, device);
                // The first layout that yields a beacon with the expected first identifier wins,
                // and its second and third identifiers become the integer identifier.
                if (beacon != null && isNexoBeacon(beacon))
                    return new NexoIdentifier(beacon.getId2().toInt(), beacon.getId3().toInt());
            }
        }
        return null;
    }

    public static boolean isNexoBeacon(Beacon beacon) {
        return beacon.getId1().toString().equalsIgnoreCase(NexoIdentifier.BEACON_UUID);
    }

    public static NexoIdentifier fromName(String name) {
        if(name != null && name.length() == 17 ) {
            boolean isOldNodeFormat = name.startsWith("NEXO>00") && CharMatcher.JAVA_LETTER_OR_DIGIT.matchesAllOf(name.substring("NEXO>00".length()));
            if(isOldNodeFormat) {
                return new NexoIdentifier(name, extractSerialNumber(name));
            }
            else if( name.startsWith("NEXO") ) {
                boolean isMacInName = CharMatcher.JAVA_LETTER_OR_DIGIT.matchesAllOf(name.substring("NEXO".length() + 3));
                if (isMacInName)
                    return new NexoIdentifier(name, extractSerialNumber(name));
                else
                    return null;
            }
        }
        return null;
    }

    public static boolean matchesDevice(NexoIdentifier identifier, BluetoothDevice device) {
        // Both sides are reduced to their serial part; TextUtils.equals accepts nulls.
        return TextUtils.equals(identifier.getSerialNumber(), extractSerialNumber(device.getName()));
    }

    /**
     * Unlike fromName, this rejects old-form names and requires a positive type code for
     * type-coded names.
     */
    public static boolean isValid(NexoIdentifier identifier) {
        if(identifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_BEACON)
            return true;

        String name = identifier.getName();
        if(name == null || name.length() != 17 ) {
            return false;
        }
        boolean isOldNodeFormat = name.startsWith("NEXO>00") && CharMatcher.JAVA_LETTER_OR_DIGIT.matchesAllOf(name.substring("NEXO>00".length()));
        if(isOldNodeFormat)
            return false;
        if( name.startsWith("NEXO") ) {
            boolean isMacInName = CharMatcher.JAVA_LETTER_OR_DIGIT.matchesAllOf(name.substring("NEXO".length() + 3));
            if (isMacInName && parseTypeCode(name) > 0)
                return true;
            else
                return false;
        }

        return false;
    }

    /**
     * With a leading '&' or '#', the next two letters count from '@' in base 40: "&AB" gives 1*40
     * + 2 = 42. Otherwise the three characters parse as decimal, so "012" gives 12, and a
     * non-numeric field leaves 0.
     */
    private static int parseTypeCode(String name) {
        if(name != null) {
            int typeCode = 0;
            String typeStr = name.substring("NEXO".length(),"NEXO".length() + 3);
            if(typeStr.charAt(0) == '&' || typeStr.charAt(0) == '#') {
                int c2 = (typeStr.charAt(1) - '@') * 40;
                int c3 = (typeStr.charAt(2) - '@');
                typeCode = c2 + c3;
            }
            else {
                try {
                    typeCode = Integer.valueOf(typeStr);
                }
                catch (NumberFormatException e) {
                    // NOOP
                }
            }
            return typeCode;
        }
        return 0;
    }

    /**
     * Returns the text after either prefix, which is the 10-character serial for a valid name;
     * null and names with neither prefix come back unchanged.
     */
    private static String extractSerialNumber(String name) {
        if(name != null) {
            if (name.startsWith("NEXO>00"))
                name = name.substring("NEXO>00".length());
            else if (name.startsWith("NEXO"))
                name = name.substring("NEXO".length() + 3);
        }
        return name;
    }
}
