package com.briletia.msebroker.activities.custom_views.floating_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The floating menu style's pop-up view.
 */
public class PopView extends FrameLayout {

    /** Told of the floating menu's items; it declares nothing its users implement. */
    public interface FloatingMenuItemListener {
    }

    public PopView(Context context) {
        super(context);
    }

    public PopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
