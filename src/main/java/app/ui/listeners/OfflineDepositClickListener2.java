/*
 * Shows the offline deposit fragment's uploadPicker when the view this listener is attached to is
 * clicked.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class OfflineDepositClickListener2 implements View.OnClickListener {

    private final OfflineDepositFragment offlineDepositFragment;

    public OfflineDepositClickListener2(OfflineDepositFragment fragment) {
        offlineDepositFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        offlineDepositFragment.uploadPicker.show();
    }
}
