/*
 * Binds the navigationInternal element, which points to a screen. The wizard attribute, a
 * WizardType name, and screenId are both required, next to the inherited eventType. NavigationBack
 * reuses both fields.
 */
package com.brivibex.elstat.repair.model.navigation;

import com.brivibex.elstat.repair.RepairGeneratorConstants;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "navigationInternal")
public class NavigationInternal extends Navigation {
    @Attribute(name = "wizard")
    RepairGeneratorConstants.WizardType wizard;

    @Attribute(name = "screenId")
    String screenId;

    public RepairGeneratorConstants.WizardType getWizard() {
        return wizard;
    }

    public void setWizard(RepairGeneratorConstants.WizardType wizard) {
        this.wizard = wizard;
    }

    public String getScreenId() {
        return screenId;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }
}
