/*
 * Base of a property's navigation choices. Every subclass inherits the required eventType
 * attribute, which must name positive or negative.
 */
package com.brivibex.elstat.repair.model.navigation;

import com.brivibex.elstat.repair.RepairGeneratorConstants;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element
public class Navigation {
    @Attribute(name = "eventType")
    RepairGeneratorConstants.EventType eventType;

    public RepairGeneratorConstants.EventType getEventType() {
        return eventType;
    }

    public void setEventType(RepairGeneratorConstants.EventType eventType) {
        this.eventType = eventType;
    }
}
