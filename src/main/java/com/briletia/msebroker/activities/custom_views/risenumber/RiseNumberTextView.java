/*
 * Behaves as a plain TextView: every constructor forwards its arguments to the matching TextView
 * constructor, and after inflation a two-decimal DecimalFormat is built.
 */
package com.briletia.msebroker.activities.custom_views.risenumber;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView {

    public interface OnEndListener {
    }

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The pattern prints at least one integer digit, exactly two decimals and no grouping, so
        // 5 gives 5.00 and 1234.567 gives 1234.57.
        String dd = "##0.00";
        DecimalFormat df = new DecimalFormat(dd);
    }

    public void setOnEnd(OnEndListener callback){

    }
}
