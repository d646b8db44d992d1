package com.brivibex.elstat.repair.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Root of the repair/RepairTools.xml asset: the repair wizards, one per alarm or problem type.
 */
@Element(name = "repairTools")
public class RepairTools {
    /**
     * Wizard entries sit directly inside the root element, with no wrapping list element.
     */
    @ElementList(type = Wizard.class, inline = true, entry = "wizard")
    List<Wizard> wizards;

    public List<Wizard> getWizards() {
        return wizards;
    }

    public void setWizards(List<Wizard> wizards) {
        this.wizards = wizards;
    }
}
