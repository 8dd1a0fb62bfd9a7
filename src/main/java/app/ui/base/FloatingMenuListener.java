/*
 * Final listener type that implements PopView's floating menu item listener interface, with no
 * members of its own.
 */
package app.ui.base;

import com.briletia.msebroker.activities.custom_views.floating_menu.PopView;

public final class FloatingMenuListener implements PopView.FloatingMenuItemListener {
}
