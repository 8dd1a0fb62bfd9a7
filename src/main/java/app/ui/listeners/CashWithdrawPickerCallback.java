package app.ui.listeners;

import app.ui.dialog.OptionListDialog;

import com.briletia.msebroker.activities.fragment.CashWithdrawalFragment;

public class CashWithdrawPickerCallback implements OptionListDialog.OptionListener {
    public final CashWithdrawalFragment fragment;

    public CashWithdrawPickerCallback(CashWithdrawalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInputSubmitted(String input) {
    }

    /**
     * A null item leaves the withdrawal type unchanged, and the dialog is dismissed either way. Typed
     * input is ignored.
     */
    @Override
    public void onItemSelected(int position, String[] item) {
        if (item != null) {
            fragment.withdrawalTypeSpinnerText.setText(item[0]);
        }
        fragment.withdrawalTypeDialog.dismiss();
    }
}
