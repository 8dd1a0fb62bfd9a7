/*
 * Process-wide, mutable static menu spacing in dp and scrim colour.
 */
package app.ui.menu;

import android.graphics.Color;

public class MenuStyle {
    public static int marginDp = 6;
    public static int paddingDp = 4;

    public static int scrimColor = Color.parseColor("#66000000");
}
