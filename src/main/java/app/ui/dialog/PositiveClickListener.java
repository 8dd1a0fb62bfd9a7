package app.ui.dialog;

import android.view.View;

/**
 * ConfirmationDialog's positive button: closes the dialog, then confirms to the listener.
 */
public class PositiveClickListener implements View.OnClickListener {
    public final ConfirmationDialog dialog;

    public PositiveClickListener(ConfirmationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onConfirm();
        }
    }
}
