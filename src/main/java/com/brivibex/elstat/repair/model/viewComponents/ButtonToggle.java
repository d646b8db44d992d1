package com.brivibex.elstat.repair.model.viewComponents;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * A command button shown as an icon. sendProperty names the property whose "true" or "false" the
 * icon shows; image names the icon.
 */
@Element(name = "buttonToggle")
public class ButtonToggle extends ButtonCommand {
    @Attribute(name = "image")
    String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
