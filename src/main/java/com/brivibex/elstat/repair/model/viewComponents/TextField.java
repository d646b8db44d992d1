/*
 * Models a text field element whose two attributes name properties: RepairEditText shows the first
 * property's value as a hint and writes every edit to the second.
 */
package com.brivibex.elstat.repair.model.viewComponents;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "textfield")
public class TextField extends ViewComponent {
    /**
     * Both attributes are required, so parsing fails if either is absent.
     */
    @Attribute(name = "initialProperty")
    public String initialProperty;
    @Attribute(name = "writeProperty")
    public String writeProperty;

    public String getInitialProperty() {
        return initialProperty;
    }

    public void setInitialProperty(String initialProperty) {
        this.initialProperty = initialProperty;
    }

    public String getWriteProperty() {
        return writeProperty;
    }

    public void setWriteProperty(String writeProperty) {
        this.writeProperty = writeProperty;
    }
}
