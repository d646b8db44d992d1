/*
 * Binds one repair wizard from XML: an optional type attribute and its screens, plus a resolved
 * flag that is runtime state only and starts false.
 */
package com.brivibex.elstat.repair.model;

import com.brivibex.elstat.repair.RepairGeneratorConstants;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element
public class Wizard {
    @Attribute(name = "type", required = false)
    RepairGeneratorConstants.WizardType type;

    /**
     * inline means screen elements sit directly under the wizard with no wrapper element. Each one
     * becomes a Screen in document order.
     */
    @ElementList(type = Screen.class, inline = true, entry = "screen")
    List<Screen> screens;

    private boolean resolved;

    public RepairGeneratorConstants.WizardType getType() {
        return type;
    }

    public void setType(RepairGeneratorConstants.WizardType type) {
        this.type = type;
    }

    public List<Screen> getScreens() {
        return screens;
    }

    public void setScreens(List<Screen> screens) {
        this.screens = screens;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }
}
