/*
 * Keeps alarm lists grouped under string keys, and has a helper that turns an alarm list into the
 * wizard types those alarms name.
 */
package com.brivibex.elstat.repair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepairAlarms {
    /**
     * getAlarmsByKey returns this map itself, so callers add and change entries in place.
     */
    private Map<String,List<RepairAlarm>> alarmsByKey = new HashMap<>();

    public Map<String, List<RepairAlarm>> getAlarmsByKey() {
        return alarmsByKey;
    }

    /**
     * Keeps input order and duplicates. For example, [fns unresolved, clns resolved] gives [fns,
     * clns], or only [clns] when onlyResolved is true.
     */
    public static List<RepairGeneratorConstants.WizardType> collectWizardTypes(List<RepairAlarm> alarms,
                                                                               boolean onlyResolved) {
        List<RepairGeneratorConstants.WizardType> result = new ArrayList<>();
        for (RepairAlarm alarm : alarms) {
            if (onlyResolved && !alarm.isResolved()) continue;
            result.add(alarm.getWizardType());
        }
        return result;
    }
}
