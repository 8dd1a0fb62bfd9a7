/*
 * Shows the fragment's deposit bank picker when the bound view is tapped; no null check is made,
 * so the picker must already be built.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class OfflineDepositDialogClickListener implements View.OnClickListener {
    public final OfflineDepositFragment fragment;

    public OfflineDepositDialogClickListener(final OfflineDepositFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(final View view) {
        this.fragment.depositBankPicker.show();
    }
}
