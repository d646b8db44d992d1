/*
 * Holds one alarm record: the repair wizard type it concerns, when it happened, and whether it is
 * resolved. Fields start as null, null and false.
 */
package com.brivibex.elstat.repair;

import java.util.Date;

public class RepairAlarm {
    private RepairGeneratorConstants.WizardType wizardType;
    private Date date;
    private boolean resolved;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public RepairGeneratorConstants.WizardType getWizardType() {
        return wizardType;
    }

    public void setWizardType(RepairGeneratorConstants.WizardType wizardType) {
        this.wizardType = wizardType;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }
}
