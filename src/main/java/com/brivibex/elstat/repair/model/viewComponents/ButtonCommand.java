/*
 * Extends the button model with a required command attribute, parsed into a CommandType constant,
 * and an optional sendProperty name; command-style buttons read both when clicked.
 */
package com.brivibex.elstat.repair.model.viewComponents;

import com.brivibex.elstat.repair.RepairGeneratorConstants;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "commandButton")
public class ButtonCommand extends Button {
    @Attribute(name = "command")
    RepairGeneratorConstants.CommandType commandType;
    /**
     * An absent attribute leaves this null, and RepairCommandButton treats null and empty alike by
     * sending no property.
     */
    @Attribute(name = "sendProperty", required = false)
    String sendProperty;

    public RepairGeneratorConstants.CommandType getCommandType() {
        return commandType;
    }

    public void setCommandType(RepairGeneratorConstants.CommandType commandType) {
        this.commandType = commandType;
    }

    public String getSendProperty() {
        return sendProperty;
    }

    public void setSendProperty(String sendProperty) {
        this.sendProperty = sendProperty;
    }
}
