/*
 * Applies a status choice from the option list to the payment status listing by storing the
 * status, showing it in the header and reloading the list.
 */
package app.ui.listeners;

import app.ui.dialog.OptionListDialog;

import com.briletia.msebroker.activities.fragment.PaymentStatusListingFragment;

public class PaymentStatusSelectListener implements OptionListDialog.OptionListener {
    public final PaymentStatusListingFragment fragment;

    public PaymentStatusSelectListener(PaymentStatusListingFragment fragment) {
        this.fragment = fragment;
    }

    public void onInputSubmitted(final String input) {
    }

    public void onItemSelected(final int position, final String[] arrayString) {
        if (arrayString != null) {
            // The stored status is upper-cased, while the header keeps the text as chosen.
            this.fragment.statusType = arrayString[0].toUpperCase();
            this.fragment.typeHeaderText.setText(arrayString[0]);
            this.fragment.loadStatusList();
        }
        // The selector closes even when arrayString is null.
        this.fragment.tabSelector.dismiss();
    }
}
