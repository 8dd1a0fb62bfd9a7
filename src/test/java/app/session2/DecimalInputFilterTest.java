/*
 * Drives DecimalInputFilter through Android's InputFilter.filter, as if text were typed at a
 * cursor position in a field.
 */
package app.session2;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecimalInputFilterTest {

    /**
     * Inserts typed at offset at of before and returns what the field would accept. A null from
     * the filter means the input is kept as typed; an empty string means it is refused.
     */
    private String type(String before, int at, String typed) {
        SpannableStringBuilder dest = new SpannableStringBuilder(before);
        CharSequence out = new DecimalInputFilter().filter(typed, 0, typed.length(), dest, at, at);
        return out == null ? typed : out.toString();
    }

    @Test
    public void fractionIsCappedAtThreeDigits() {
        assertEquals("3", type("1.23", 4, "3"));
        // 1.234 already has three fraction digits, so a fourth is refused.
        assertEquals("", type("1.234", 5, "4"));
        assertEquals(".5", type("12", 0, ".5"));
        // Inserting .1234 before 1234 would leave eight digits after the point, so all of it is
        // refused.
        assertEquals("", type("1234", 0, ".1234"));
    }

    @Test
    public void lettersAndSignsAreDropped() {
        assertEquals("", type("12", 2, "a"));
        assertEquals("", type("12", 0, "-"));
    }
}
