/*
 * Static helpers for forms. Several alias methods forward to textEquals, which compares a view's
 * current text exactly. Others forward to createMap, which turns alternating name, value arguments
 * into a HashMap of request parameters.
 */
package app.util;

import android.widget.TextView;

import java.util.HashMap;

/**
 * Text and request-parameter helpers of the forms and dialogs.
 */
public class StringUtils {

    /** Whether the view's text is exactly text: (a view showing "", "") is true. */
    public static boolean textEquals(TextView view, String text) {
        // The comparison is exact and case-sensitive; a null text gives false, because
        // String.equals(null) is false.
        return view.getText().toString().equals(text);
    }

    public static boolean isEmpty(TextView view, String text) {
        // This compares the view's text with the given text and does not check for emptiness by
        // itself. Passing "" makes it true only for an empty view.
        return textEquals(view, text);
    }

    public static boolean isTextEqual(TextView view, String text) {
        return textEquals(view, text);
    }

    public static boolean isInputEqual(TextView view, String text) {
        return textEquals(view, text);
    }

    /** Request parameters from name, value pairs: ("u", "demo", "p", "x"). */
    public static HashMap<String, String> createMap(String... namesAndValues) {
        HashMap<String, String> map = new HashMap<>();
        // Arguments are read two at a time. A trailing name with no value is dropped, and a
        // repeated name keeps its last value: ("u","a","u","b","p") gives {u=b}.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            map.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    public static HashMap<String, String> toMap(String... namesAndValues) {
        return createMap(namesAndValues);
    }

    public static HashMap<String, String> mapOf(String... namesAndValues) {
        return createMap(namesAndValues);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) builder.append(part);
        return builder;
    }

    public static String prefix(String prefix, String text) {
        return prefix + text;
    }
}
