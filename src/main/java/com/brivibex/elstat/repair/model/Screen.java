package com.brivibex.elstat.repair.model;

import com.brivibex.elstat.repair.model.viewComponents.Layout;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * One page of a wizard. id is what navigations name as screenId; title may be a string resource
 * name. The properties are initialized when the screen is shown, before its layout is built when
 * they wait until done.
 */
@Element(name = "screen")
public class Screen {
    @Attribute(name = "id")
    String id;

    @Attribute(name = "title", required = false)
    String title;

    /**
     * Property entries sit directly inside the screen element; a screen may have none.
     */
    @ElementList(type = Property.class, inline = true, entry = "property", required = false)
    List<Property> properties;

    @Element(name = "layout")
    Layout layout;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }
}
