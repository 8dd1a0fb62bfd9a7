/*
 * Switches from the deposit info screen to the deposit form in an edit mode, passing the current
 * deposit info under the DEPOINFO key.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.view.View;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositInfoFragment;

public class OfflineDepositInfoClickListener implements View.OnClickListener {
    public final OfflineDepositInfoFragment fragment;

    public OfflineDepositInfoClickListener(final OfflineDepositInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        Bundle args = new Bundle();
        args.putSerializable("DEPOINFO", this.fragment.depositInfo);
        // Payment mode maps to edit payment mode, and any other mode maps to plain edit.
        OfflineDepositFragment depositFragment = OfflineDepositFragment.newInstance(args, this.fragment.mode == this.fragment.MODE_PAYMENT ? this.fragment.MODE_EDIT_PAYMENT : this.fragment.MODE_EDIT);
        // The back press removes the info screen before the form is shown.
        this.fragment.activity.onBackPressed();
        this.fragment.activity.showFragment(depositFragment, -1, false);
    }
}
