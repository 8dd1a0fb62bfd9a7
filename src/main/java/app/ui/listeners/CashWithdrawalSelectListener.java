/*
 * Carries a bank choice from an option list dialog into the cash withdrawal fragment, setting the
 * spinner label from the first value and the bank to deposit into from the second.
 */
package app.ui.listeners;

import app.ui.dialog.OptionListDialog;

import com.briletia.msebroker.activities.fragment.CashWithdrawalFragment;

public class CashWithdrawalSelectListener implements OptionListDialog.OptionListener
{

    public final CashWithdrawalFragment fragment;


    public CashWithdrawalSelectListener(CashWithdrawalFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    public void onItemSelected(int position, String values[])
    {
        if (values != null)
        {
            fragment.bankSpinnerText.setText(values[0]);
            fragment.bankToBeDeposited = values[1];
        }
        // Runs even when values is null, so the dialog closes without a selection.
        fragment.bankDialog.dismiss();
    }

    @Override
    public void onInputSubmitted(String input) {

    }
}
