package app.main.core.common;

import com.briletia.msebroker.activities.R;

/**
 * The attribute sets the custom views read.
 */
public class Styleable {
    /** countingTextView's attributes: [0] duration. */
    public static final int[] countingTextView = R.styleable.countingTextView;
}
