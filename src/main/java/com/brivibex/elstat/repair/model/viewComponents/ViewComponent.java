/*
 * Abstract common supertype with no members, which lets Layout hold every component kind in one
 * list.
 */
package com.brivibex.elstat.repair.model.viewComponents;

public abstract class ViewComponent {

}
