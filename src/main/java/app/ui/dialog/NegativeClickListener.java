package app.ui.dialog;

import android.view.View;

/**
 * ConfirmationDialog's negative button: closes the dialog, then tells the listener it was
 * cancelled.
 */
public class NegativeClickListener implements View.OnClickListener {
    public final ConfirmationDialog dialog;

    public NegativeClickListener(ConfirmationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onCancel();
        }
    }
}
