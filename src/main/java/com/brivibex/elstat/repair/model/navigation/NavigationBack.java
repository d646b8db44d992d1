/*
 * The navigationBack element uses the same wizard and screenId attributes as navigationInternal.
 */
package com.brivibex.elstat.repair.model.navigation;

import org.simpleframework.xml.Element;

@Element(name = "navigationBack")
public class NavigationBack extends NavigationInternal {

}
