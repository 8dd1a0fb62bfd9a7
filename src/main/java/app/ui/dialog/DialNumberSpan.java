/*
 * Clickable span for a phone number in ForgotPasswordDialog's note. It draws the text underlined
 * in a fixed colour resource and, on tap, opens the system dialer.
 */
package app.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.briletia.msebroker.activities.R;

public class DialNumberSpan extends ClickableSpan {

    public final ForgotPasswordDialog dialog;
    public final String phoneNumber;

    public DialNumberSpan(ForgotPasswordDialog dialog, String phoneNumber) {
        this.dialog = dialog;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(dialog.context.getResources().getColor(R.color.unhover_color_light));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        // Acts only when phoneNumber contains the literal number and dials that literal rather
        // than the field. ACTION_DIAL prefills the dialer without placing a call.
        if (phoneNumber.contains("1300 55 0100")) {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            phoneIntent.setData(Uri.parse("tel:1300 55 0100"));
            dialog.context.startActivity(phoneIntent);
        }
    }
}
