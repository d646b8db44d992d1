/*
 * Represents an indicator element that has no attributes of its own and is known only by its type
 * as a ViewComponent.
 */
package com.brivibex.elstat.repair.model.viewComponents;

import org.simpleframework.xml.Element;

@Element(name = "indicator")
public class Indicator extends ViewComponent {

}
