/*
 * Binds the navigationFinish element, whose optional resolved attribute marks whether finishing
 * counts as resolved.
 */
package com.brivibex.elstat.repair.model.navigation;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "navigationFinish")
public class NavigationFinish extends Navigation {
    @Attribute(name = "resolved", required = false)
    Boolean resolved;

    /**
     * A missing attribute reads as false.
     */
    public boolean isResolved() {
        return resolved != null ? resolved.booleanValue() : false;
    }

    public void setResolved(Boolean resolved) {
        this.resolved = resolved;
    }
}
