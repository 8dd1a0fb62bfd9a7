/*
 * Recomputes the online deposit's excess amount each time the amount field is edited: the typed
 * amount minus the total shown in totalPayValueText, written to excessValueText with two decimals.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.briletia.msebroker.activities.fragment.OnlineDepositFragment;

import java.util.Locale;

public class DepositAmountWatcher implements TextWatcher {

    private final OnlineDepositFragment depositFragment;

    public DepositAmountWatcher(OnlineDepositFragment fragment) {
        depositFragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field is skipped, so the excess keeps its last value.
        if (s.toString().length() > 0) {
            double amount;
            try {
                amount = Double.parseDouble(s.toString());
            } catch (NumberFormatException e) {
                // A partly typed amount such as "." or "-" leaves the excess field as it was.
                return;
            }
            double totalPay = Double.parseDouble(depositFragment.totalPayValueText.getText().toString());
            // For example, amount 150 and total 120.5 give "29.50". An amount at or below the
            // total gives "0.00", so the excess is never negative.
            if ((amount - totalPay) > 0) {
                depositFragment.excessValueText.setText(String.format(Locale.ENGLISH, "%.2f", (amount - totalPay)));
            } else {
                depositFragment.excessValueText.setText("0.00");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
