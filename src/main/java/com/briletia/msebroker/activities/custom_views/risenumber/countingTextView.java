/*
 * TextView subclass that reads its styled attributes through initAttributes at construction and
 * otherwise shows text like a plain TextView. Each constructor ends by running initAttributes with
 * its AttributeSet and default style, so attributes are read only after the TextView superclass is
 * built.
 */
package com.briletia.msebroker.activities.custom_views.risenumber;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import app.main.core.common.Styleable;

public class countingTextView extends TextView {

    // This class extends the TextView
    public countingTextView(Context context)
    {
        this(context, null);
        // this(context, null) has already run initAttributes(null, 0) in the two-argument
        // constructor, so this line reads the attributes a second time with the same arguments.
        initAttributes(null, 0);
    }

    public countingTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // isInEditMode is true only inside the layout editor preview, where the text from the
        // layout is set again; on a device this step is skipped.
        if (isInEditMode()) {
            setText(getText());
        }

        initAttributes(attrs, 0);
    }

    public countingTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            setText(getText());
        }

        initAttributes(attrs, defStyle);
    }

    // Take care of the initial attribute the class has
    public final void initAttributes(AttributeSet attrs, int defStyle)
    {
        // With a null AttributeSet, as from the one-argument constructor, no layout attributes
        // exist and values can come only from the style and theme.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleable.countingTextView, defStyle, 0);

        // duration attribute (index 0), default 1200; the value is not kept
        typedArray.getInt(0, 1200);
        // The TypedArray goes back to the shared pool here, so it must not be read after this
        // call.
        typedArray.recycle();

        new AccelerateDecelerateInterpolator();
    }

    public void setStartValue(int value)
    {
    }

    public void setEndValue(int value)
    {
    }

    public void setDuration(int value)
    {
    }

    public void setFormat(String value)
    {

    }

    public void setInterpolator(TimeInterpolator value) {

    }

    public void setStartValue(float value) {

    }

    public void setEndValue(float value) {

    }
}
