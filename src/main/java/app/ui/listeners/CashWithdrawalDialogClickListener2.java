/*
 * Opens the fragment's bank selection dialog when the bound view is tapped.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.CashWithdrawalFragment;

public class CashWithdrawalDialogClickListener2 implements View.OnClickListener {
    public final CashWithdrawalFragment fragment;

    public CashWithdrawalDialogClickListener2(CashWithdrawalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A null dialog makes the tap do nothing, and the showing check keeps a second tap from
        // calling show on a dialog already on screen.
        if (fragment.bankDialog != null && !fragment.bankDialog.isShowing()) {
            fragment.bankDialog.show();
        }
    }
}
