package app.ui.dialog;

import android.view.View;

/**
 * NoticeDialog's OK: closes the dialog, then tells the listener if one is set.
 */
public class OkClickListener implements View.OnClickListener {
    public final NoticeDialog dialog;

    public OkClickListener(NoticeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onOk();
        }
    }
}
