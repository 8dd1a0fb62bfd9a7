/*
 * Closes the OptionListDialog it was built with when the cancel button is tapped; it only calls
 * dismiss and notifies no listener.
 */
package app.ui.dialog;

import android.view.View;

/**
 * OptionListDialog's cancel button closes the dialog.
 */
public class CancelClickListener implements View.OnClickListener {
    public final OptionListDialog dialog;

    public CancelClickListener(OptionListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
