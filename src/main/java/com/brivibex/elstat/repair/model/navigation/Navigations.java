/*
 * Holds a property's navigation choices as one list that mixes the four navigation element kinds.
 */
package com.brivibex.elstat.repair.model.navigation;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

@Element
public class Navigations {

    /**
     * The union maps each child element name to its subclass, so all four kinds can appear side by
     * side in one list in document order, with no wrapper element.
     */
    @ElementListUnion({
            @ElementList(entry = "navigationInternal", type = NavigationInternal.class, inline = true),
            @ElementList(entry = "navigationExternal", type = NavigationExternal.class, inline = true),
            @ElementList(entry = "navigationFinish", type = NavigationFinish.class, inline = true),
            @ElementList(entry = "navigationBack", type = NavigationBack.class, inline = true),
    })
    List<Navigation> navigations;

    public List<Navigation> getNavigations() {
        return navigations;
    }

    public void setNavigations(List<Navigation> navigations) {
        this.navigations = navigations;
    }
}
