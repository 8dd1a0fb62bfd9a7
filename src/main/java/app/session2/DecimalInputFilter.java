/*
 * Restricts edits to unsigned decimal numbers: the platform digit filter runs first, then the edit
 * is dropped (returns "") when it would leave more than maxFractionDigits digits after the point.
 */
package app.session2;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

public class DecimalInputFilter extends DigitsKeyListener {

	public DecimalInputFilter() {
		super(false, true);
	}

	public int maxFractionDigits = 3;

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		CharSequence result = super.filter(source, start, end, dest, dstart,
				dend);

		if (result != null) {
			source = result;
			start = 0;
			end = result.length();
		}

		int len = end - start;

		if (len == 0) {
			return source;
		}

		int dlen = dest.length();
		// A point before the cursor means the insert lands in the fraction, e.g. dest "1.23",
		// cursor at end, one digit typed: 4-2+1 = 3, within 3, accepted.
		for (int i = 0; i < dstart; i++) {
			if (dest.charAt(i) == '.') {
				return (dlen - (i + 1) + len <= maxFractionDigits) ? new SpannableStringBuilder(
						source, start, end) : "";
			}
		}

		for (int i = start; i < end; i++) {
			if (source.charAt(i) == '.') {

				if ((end - (i + 1) + (dlen - dend)) > maxFractionDigits) {
					return "";
				}
				return new SpannableStringBuilder(source, start, end);
			}
		}

		return new SpannableStringBuilder(source, start, end);
	}

}
