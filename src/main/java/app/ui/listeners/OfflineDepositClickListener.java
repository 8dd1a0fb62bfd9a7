/*
 * Opens a fresh offline deposit form, choosing its mode from the listing fragment's current mode.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.view.View;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositListingFragment;

public class OfflineDepositClickListener implements View.OnClickListener {
    public final OfflineDepositListingFragment fragment;

    public OfflineDepositClickListener(OfflineDepositListingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int toMode = fragment.mode;
        // depositModeFirst maps to 0 and depositModeSecond maps to paymentMode. The first check
        // wins if the two are equal. Any other mode passes through unchanged.
        if (fragment.mode == fragment.depositModeFirst) {
            toMode = 0;
        } else if (fragment.mode == fragment.depositModeSecond) {
            toMode = fragment.paymentMode;
        }
        Bundle bundle = new Bundle();
        OfflineDepositFragment selected = OfflineDepositFragment.newInstance(bundle, toMode);
        fragment.activity.showFragment(selected, -1, false);
    }
}
