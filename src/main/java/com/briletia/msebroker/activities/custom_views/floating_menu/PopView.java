package com.briletia.msebroker.activities.custom_views.floating_menu;

/**
 * The floating menu style's pop-up view.
 */
public class PopView {

    /** Told of the floating menu's items; it declares nothing its users implement. */
    public interface FloatingMenuItemListener {
    }
}
