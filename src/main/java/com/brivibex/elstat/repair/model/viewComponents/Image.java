package com.brivibex.elstat.repair.model.viewComponents;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Maps an "image" element. name picks one of the known repair icons.
 */
@Element(name = "image")
public class Image extends ViewComponent {
    @Attribute(name = "name")
    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
