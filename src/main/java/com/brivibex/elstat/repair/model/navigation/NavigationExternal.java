/*
 * Binds the navigationExternal element, which points outside the wizards. Its required target
 * attribute must name an ExternalTarget constant such as decommissioning, and it also carries the
 * inherited eventType.
 */
package com.brivibex.elstat.repair.model.navigation;

import com.brivibex.elstat.repair.RepairGeneratorConstants;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "navigationExternal")
public class NavigationExternal extends Navigation {
    @Attribute(name = "target")
    RepairGeneratorConstants.ExternalTarget target;

    public RepairGeneratorConstants.ExternalTarget getTarget() {
        return target;
    }

    public void setTarget(RepairGeneratorConstants.ExternalTarget target) {
        this.target = target;
    }
}
