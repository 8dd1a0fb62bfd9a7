/*
 * Opens the fragment's withdrawal type dialog when the bound view is tapped, reusing the dialog
 * the fragment already built.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.CashWithdrawalFragment;

public class CashWithdrawalDialogClickListener implements View.OnClickListener {
    public final CashWithdrawalFragment fragment;

    public CashWithdrawalDialogClickListener(final CashWithdrawalFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(final View view) {
        // Skips the call when no dialog exists yet or it is already on screen, so repeated taps
        // never show it twice.
        if (null != this.fragment.withdrawalTypeDialog && !this.fragment.withdrawalTypeDialog.isShowing()) {
            this.fragment.withdrawalTypeDialog.show();
        }
    }
}
