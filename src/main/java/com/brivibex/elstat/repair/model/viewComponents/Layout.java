/*
 * Models a container element whose children can be any mix of the view component types, including
 * nested layouts, so a screen description forms a tree. Axis and spacing are optional attributes,
 * and the getters supply defaults when they are absent.
 */
package com.brivibex.elstat.repair.model.viewComponents;

import com.brivibex.elstat.repair.RepairGeneratorConstants;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

@Element
public class Layout extends ViewComponent {
    @Attribute(name = "axis", required = false)
    public RepairGeneratorConstants.LayoutAxis axis;
    @Attribute(name = "spacing", required = false)
    public Integer spacing;
    /**
     * Inline entries sit directly inside the layout element with no wrapper element. Each tag name
     * selects the class to build, so a commandButton child becomes a ButtonCommand, and the list
     * keeps the children in document order.
     */
    @ElementListUnion({
            @ElementList(entry = "button", type = Button.class, inline = true),
            @ElementList(entry = "commandButton", type = ButtonCommand.class, inline = true),
            @ElementList(entry = "buttonToggle", type = ButtonToggle.class, inline = true),
            @ElementList(entry = "image", type = Image.class, inline = true),
            @ElementList(entry = "indicator", type = Indicator.class, inline = true),
            @ElementList(entry = "label", type = Label.class, inline = true),
            @ElementList(entry = "layout", type = Layout.class, inline = true),
            @ElementList(entry = "textfield", type = TextField.class, inline = true),
    })
    public List<ViewComponent> viewComponents;

    public RepairGeneratorConstants.LayoutAxis getAxis() {
        // A missing axis attribute reads as vertical.
        return axis != null ? axis : RepairGeneratorConstants.LayoutAxis.vertical;
    }

    public void setAxis(RepairGeneratorConstants.LayoutAxis axis) {
        this.axis = axis;
    }

    public List<ViewComponent> getViewComponents() {
        return viewComponents;
    }

    public void setViewComponents(List<ViewComponent> viewComponents) {
        this.viewComponents = viewComponents;
    }

    public Integer getSpacing() {
        // A missing spacing attribute reads as 10.
        return spacing != null ? spacing : 10;
    }

    public void setSpacing(Integer spacing) {
        this.spacing = spacing;
    }
}
