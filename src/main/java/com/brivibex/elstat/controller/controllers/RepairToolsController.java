/*
 * Tracks repair-wizard alarms for each device and answers whether a device has an unresolved one.
 * The public request methods queue work on the device's BLE executor and return a request id at
 * once; they later deliver either a result or a converted BLE error. The inner sync object does
 * the actual work on the calling thread. Alarms live in a per-user RepairAlarmsCache keyed by
 * device serial number: updateAlarms turns device event codes into raised or cleared alarms, and
 * resolveAlarm marks them resolved. Reads through getAlarms and updateAlarms first drop alarms
 * older than the configured expiry.
 */
package com.brivibex.elstat.controller.controllers;

import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.cache.BasicCache;
import com.brivibex.elstat.cache.RepairAlarmsCache;
import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.BasicDataControllerSync;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoEvent;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.repair.RepairAlarm;
import com.brivibex.elstat.repair.RepairAlarms;
import com.brivibex.elstat.repair.RepairGeneratorConstants.WizardType;
import com.brivibex.elstat.request.Requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RepairToolsController extends BasicController {
    /**
     * One sync object per controller; as an inner class it reaches the outer controller's managers
     * and resources.
     */
    private RepairToolsControllerSync sync = new RepairToolsControllerSync();

    public RepairToolsController(Controller controller) {
        super(controller);
    }

    public RepairToolsControllerSync getSync() {
        return sync;
    }

    /**
     * Returns the request id immediately. The answer arrives through sendQueued after the task on
     * the device's executor has run: true when an unresolved alarm of the type exists, or of any
     * type when wizardType is null.
     */
    public int checkAlarmActive(NexoIdentifier identifier, WizardType wizardType) {
        Requests.CheckAlarmActiveRequest request = getController().getRequestManager().createRequest(Requests.CheckAlarmActiveRequest.class);

        // The executor is chosen by the device tag, so this work runs in line with other work
        // queued on that device's executor.
        getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
            @Override
            public void run() {
                send(request);

                try {
                    // hasActiveAlarm goes through getAlarms, so this also downloads the device's
                    // events and prunes expired alarms before checking.
                    sendQueued(request, getSync().hasActiveAlarm(identifier, wizardType));
                } catch (NexoBleError error) {
                    // A BLE failure, such as one during the event download, is turned into a
                    // request error instead of a result.
                    sendError(request, getController().toRequestError(identifier, error));
                }
            }
        });

        return request.getRequestId();
    }

    /**
     * Same request pattern as checkAlarmActive, but the queued result is the device's current,
     * pruned alarm list.
     */
    public int refreshAlarms(NexoIdentifier identifier) {
        Requests.RefreshAlarmsRequest request = getController().getRequestManager().createRequest(Requests.RefreshAlarmsRequest.class);

        getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
            @Override
            public void run() {
                send(request);

                try {
                    sendQueued(request, getSync().getAlarms(identifier));
                } catch (NexoBleError error) {
                    sendError(request, getController().toRequestError(identifier, error));
                }
            }
        });

        return request.getRequestId();
    }

    public class RepairToolsControllerSync extends BasicDataControllerSync {
        @Override
        protected BasicCache createCache(String userEmail) {
            // The data cache for this sync is the given user's repair alarms cache.
            return getAlarmsCache(userEmail);
        }

        protected RepairAlarmsCache getAlarmsCache(String userEmail) {
            return RepairToolsController.this.getController().getCacheManager().getRepairAlarmsCache(userEmail);
        }

        private String getUserEmail() {
            return RepairToolsController.this.getController().getCredentialsController().getSync().getUser().getEmail();
        }

        /**
         * Downloads events from the device first, then reads the cache. It creates an empty list
         * for a serial number seen for the first time and prunes expired alarms from it. The
         * returned list is a read-only view, so callers can't add or remove alarms through it.
         */
        public List<RepairAlarm> getAlarms(NexoIdentifier identifier) throws NexoBleError {
            // If this throws NexoBleError, the method leaves before the cache is read, so there is
            // no lock to release.
            RepairToolsController.this.getController().getDeviceDataController().getSync().downloadEvents(identifier, null);

            try {
                RepairAlarms alarms = getAlarmsCache(getUserEmail()).read();

                // Ensures the later get calls for this serial number never return null.
                if (!alarms.getAlarmsByKey().containsKey(identifier.getSerialNumber())) {
                    alarms.getAlarmsByKey().put(identifier.getSerialNumber(), new ArrayList<RepairAlarm>());
                }

                removeExpiredAlarms(alarms.getAlarmsByKey().get(identifier.getSerialNumber()));

                return Collections.unmodifiableList(alarms.getAlarmsByKey().get(identifier.getSerialNumber()));
            } finally {
                // Pairs the read above with a release, even when pruning throws.
                getAlarmsCache(getUserEmail()).releaseLock();
            }
        }

        /**
         * Applies the events in list order to the device's alarm list, so a later event wins. For
         * example, RSF followed by RSF CLR leaves no rsf alarm, while RSF CLR followed by RSF
         * leaves one with a fresh date. Codes that match no branch are ignored, and an empty list
         * still prunes expired alarms and persists the result.
         */
        public void updateAlarms(NexoIdentifier identifier, List<NexoEvent> events) {
            RepairAlarms alarms = getAlarmsCache(getUserEmail()).read();

            if (!alarms.getAlarmsByKey().containsKey(identifier.getSerialNumber())) {
                alarms.getAlarmsByKey().put(identifier.getSerialNumber(), new ArrayList<RepairAlarm>());
            }

            removeExpiredAlarms(alarms.getAlarmsByKey().get(identifier.getSerialNumber()));

            for (NexoEvent event : events) {
                // Door events depend on the device type: a node has one door alarm for both codes,
                // while other devices keep a separate alarm for each code.
                if ("DOOR FAIL".equals(event.getEventCode()) || "DOOR SW BROKEN".equals(event.getEventCode())) {
                    if (identifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_NODE) {
                        activateAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.doorOpenNode);
                    } else {
                        if ("DOOR FAIL".equals(event.getEventCode())) {
                            activateAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.doorBroken);
                        } else if ("DOOR SW BROKEN".equals(event.getEventCode())) {
                            activateAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.doorSwitchBroken);
                        }
                    }

                } else if ("DOOR CLEAR".equals(event.getEventCode())) {
                    if (identifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_NODE) {
                        clearAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.doorOpenNode);
                    } else {
                        // A door clear on a non-node device removes both door alarm types, since
                        // one clear code covers both failures.
                        clearAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.doorBroken);
                        clearAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.doorSwitchBroken);
                    }

                } else if ("RSF".equals(event.getEventCode())) {
                    activateAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.rsf);
                } else if ("RSF CLR".equals(event.getEventCode())) {
                    clearAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.rsf);
                } else if ("HT".equals(event.getEventCode())) {
                    activateAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.ht);
                } else if ("HT CLR".equals(event.getEventCode())) {
                    clearAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.ht);
                } else if ("PF1".equals(event.getEventCode())) {
                    activateAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.pf1);
                } else if ("PF1 CLR".equals(event.getEventCode())) {
                    clearAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.pf1);
                } else if ("PF2".equals(event.getEventCode())) {
                    activateAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.pf2);
                } else if ("PF2 CLR".equals(event.getEventCode())) {
                    clearAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.pf2);
                } else if ("PF3".equals(event.getEventCode())) {
                    activateAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.pf3);
                } else if ("PF3 CLR".equals(event.getEventCode())) {
                    clearAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.pf3);
                } else if ("FRZ UP".equals(event.getEventCode())) {
                    activateAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.frzup);
                } else if ("FRZ UP CLR".equals(event.getEventCode())) {
                    clearAlarm(alarms.getAlarmsByKey().get(identifier.getSerialNumber()), WizardType.frzup);
                } else if ("POWER ON".equals(event.getEventCode()) || "SW RESET".equals(event.getEventCode())) {
                    // A power-on or software reset drops every alarm for the device, resolved or
                    // not. This includes alarms raised earlier in the same event list.
                    alarms.getAlarmsByKey().get(identifier.getSerialNumber()).clear();
                }
            }

            // The cache value is replaced and persisted only after all events have been applied.
            getAlarmsCache(getUserEmail()).setValue(alarms);
            getAlarmsCache(getUserEmail()).persist();
        }

        /**
         * Marks the device's alarms of the type resolved once their wizard has finished as
         * resolved; a later event of the type raises a new, unresolved alarm.
         */
        public void resolveAlarm(NexoIdentifier identifier, WizardType wizardType) {
            RepairAlarms alarms = getAlarmsCache(getUserEmail()).read();

            // For an unknown serial number nothing changes, yet the cache is still written back
            // and persisted.
            if (alarms.getAlarmsByKey().containsKey(identifier.getSerialNumber())) {
                for (RepairAlarm alarm : alarms.getAlarmsByKey().get(identifier.getSerialNumber())) {
                    if (alarm.getWizardType() == wizardType) {
                        alarm.setResolved(true);
                    }
                }
            }

            getAlarmsCache(getUserEmail()).setValue(alarms);
            getAlarmsCache(getUserEmail()).persist();
        }

        // A null wizard type matches an alarm of any type
        private boolean hasActiveAlarm(NexoIdentifier identifier, WizardType wizardType) throws NexoBleError {
            for (RepairAlarm alarm : getAlarms(identifier)) {
                if (wizardType == null || alarm.getWizardType() == wizardType) {
                    if (!alarm.isResolved()) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * A matching alarm is replaced by a new RepairAlarm with the same type and the current
         * date, and no resolved flag is copied from the old alarm. If there is no match, a new
         * alarm is appended. Only the first match is replaced, so a list holding one alarm per
         * type keeps one per type.
         */
        private void activateAlarm(List<RepairAlarm> alarms, WizardType wizardType) {
            for (int i = 0; i < alarms.size(); i++) {
                if (alarms.get(i).getWizardType() == wizardType) {
                    RepairAlarm updatedAlarm = new RepairAlarm();
                    updatedAlarm.setWizardType(alarms.get(i).getWizardType());
                    updatedAlarm.setDate(new Date());

                    alarms.set(i, updatedAlarm);
                    return;
                }
            }

            RepairAlarm alarm = new RepairAlarm();
            alarm.setDate(new Date());
            alarm.setWizardType(wizardType);
            alarms.add(alarm);
        }

        /**
         * Removes every alarm of the type through the iterator, so the list can shrink while it is
         * walked; with no match the list is unchanged.
         */
        private void clearAlarm(List<RepairAlarm> alarms, WizardType wizardType) {
            Iterator<RepairAlarm> alarmIterator = alarms.iterator();
            while (alarmIterator.hasNext()) {
                RepairAlarm alarm = alarmIterator.next();

                if (alarm.getWizardType() == wizardType) {
                    alarmIterator.remove();
                }
            }
        }

        /**
         * Removes alarms whose age in milliseconds exceeds the configured hours times 3,600,000.
         * With a setting of 24, an alarm dated more than 86,400,000 ms ago is dropped. The current
         * time is read again for each alarm.
         */
        private void removeExpiredAlarms(List<RepairAlarm> alarms) {
            Iterator<RepairAlarm> alarmIterator = alarms.iterator();
            while (alarmIterator.hasNext()) {
                RepairAlarm alarm = alarmIterator.next();

                if (System.currentTimeMillis() - alarm.getDate().getTime() > RepairToolsController.this.getResources().getInteger(R.integer.REPAIR_TOOL_ALARM_EXPIRATION_TIME_HOURS) * 60 * 60 * 1000) {
                    alarmIterator.remove();
                }
            }
        }
    }
}
