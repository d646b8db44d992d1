/*
 * Holds the enums that name repair wizards, device commands, layout axes, event outcomes, external
 * targets and button colors, and chooses which wizard types a device offers. CMS_200 gets the
 * three default wizards plus heater. Every other type, including null, gets the default list.
 */
package com.brivibex.elstat.repair;

import com.brivibex.elstat.model.device.NexoDeviceInfo;

import java.util.Arrays;
import java.util.List;

import org.parceler.Parcel;

public class RepairGeneratorConstants {

    /**
     * These Arrays.asList lists are fixed-size and are shared with every caller of getWizardTypes.
     * Calling add or remove on them throws UnsupportedOperationException.
     */
    private static List<WizardType> defaultWizardTypes = Arrays.asList(
            WizardType.clns,
            WizardType.fns,
            WizardType.compns);

    private static List<WizardType> cms200WizardTypes = Arrays.asList(
            WizardType.clns,
            WizardType.fns,
            WizardType.compns,
            WizardType.heater);

    public static List<WizardType> getWizardTypes(NexoDeviceInfo.NexoType type){
        return type == NexoDeviceInfo.NexoType.CMS_200 ? cms200WizardTypes : defaultWizardTypes;
    }

    @Parcel
    public enum WizardType {
        doorOpenNode,
        doorSwitchBroken,
        doorBroken,
        rsf,
        ht,
        pf1,
        pf2,
        pf3,
        frzup,
        clns,
        fns,
        compns,
        heater,
    }

    /**
     * These names appear as initWithCommand values in the repair XML and must match exactly.
     */
    public enum CommandType {
        resetRSF,
        appSensor,
        htAlarm,
        getDtt,
        checkDoorAlarm,
        checkOtherAlarms,
        changeLightsState,
        checkLightsOn,
        changeFanState,
        checkFanOn,
        checkCompresorOn,
        changeCompresorState,
        setHTParam,
        getHTTempParam,
        compareHtAndTemperature,
        getPf1Cleared,
        getPf2Cleared,
        checkHeaterOn,
        changeHeaterState,
    }

    public enum LayoutAxis {
        vertical,
        horizontal
    }


    public enum EventType {
        positive,
        negative
    }

    public enum ExternalTarget {
        decommissioning
    }

    public enum ButtonColor {
        blue,
        green,
        red
    }
}
