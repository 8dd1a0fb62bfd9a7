/*
 * A span that draws its text as an underlined link and, when tapped, opens a chooser of apps to
 * write a mail to the stored address. It uses the forgot-password dialog's context both for the
 * link color and to start the chooser.
 */
package app.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.briletia.msebroker.activities.R;

/**
 * Underlined link span, in the unhovered link color, that opens a mail to the address.
 */
public class EmailClickableSpan extends ClickableSpan {

    public final ForgotPasswordDialog dialog;
    public final String email;

    public EmailClickableSpan(ForgotPasswordDialog dialog, String email) {
        this.dialog = dialog;
        this.email = email;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The color is read from resources each time the span is drawn, not stored once.
        ds.setColor(dialog.context.getResources().getColor(R.color.unhover_color_light));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        // ACTION_SENDTO with a mailto uri limits the offered apps to ones that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        // Wrapping the intent in a chooser shows the app list on every tap, with the platform's
        // default title because the title is null.
        dialog.context.startActivity(Intent.createChooser(intent, null));
    }
}
