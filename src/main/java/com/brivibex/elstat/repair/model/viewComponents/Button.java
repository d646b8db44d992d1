/*
 * Maps an XML button element to a model object through Simple XML annotations, holding a title, an
 * optional colour and optional navigations that the UI layer reads to build and style a clickable
 * button.
 */
package com.brivibex.elstat.repair.model.viewComponents;

import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.brivibex.elstat.repair.model.navigation.Navigations;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "button")
public class Button extends ViewComponent {
    /**
     * Required attribute: Simple XML fails to parse a button element that has no title.
     */
    @Attribute(name = "title")
    public String title;
    @Attribute(name = "color", required = false)
    public RepairGeneratorConstants.ButtonColor color;
    @Element(name = "navigations", required = false)
    public Navigations navigations;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * An absent color attribute leaves the field null, so callers get blue, which RepairButton
     * maps to its default button style.
     */
    public RepairGeneratorConstants.ButtonColor getColor() {
        return color != null ? color : RepairGeneratorConstants.ButtonColor.blue;
    }

    public void setColor(RepairGeneratorConstants.ButtonColor color) {
        this.color = color;
    }

    public Navigations getNavigations() {
        return navigations;
    }

    public void setNavigatiosn(Navigations navigations) {
        this.navigations = navigations;
    }
}
