/*
 * A button that sets a fixed drawable as its own background when it is inflated from layout
 * attributes.
 */
package com.obsaria.sdk;

import android.content.Context;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatButton;

import app.gateway.ui.resources.DrawableIds;

public class MasterPassButton extends AppCompatButton {

    public MasterPassButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyBackground();
    }

    /**
     * Because it is final, the call from the constructor can never run subclass code.
     */
    public final void applyBackground() {
        this.setBackgroundResource(DrawableIds.mcpp_wllt_btn_chk_166x038px);
    }

}
