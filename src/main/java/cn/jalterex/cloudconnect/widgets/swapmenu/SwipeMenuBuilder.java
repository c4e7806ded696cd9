/*
 * Creates SwipeMenuView instances through a single create() method.
 */
package cn.jalterex.cloudconnect.widgets.swapmenu;

public interface SwipeMenuBuilder {

    SwipeMenuView create();

}
