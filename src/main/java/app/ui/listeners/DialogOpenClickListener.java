/*
 * On click, opens the fragment's pay-type picker when it exists.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class DialogOpenClickListener implements View.OnClickListener {
    public final OfflineDepositFragment fragment;

    public DialogOpenClickListener(OfflineDepositFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.payTypePicker != null) {
            // When the picker is already showing, nothing happens, so repeated taps do not show it
            // again.
            if (!fragment.payTypePicker.isShowing()) {
                fragment.payTypePicker.show();
            }
        }
    }
}
