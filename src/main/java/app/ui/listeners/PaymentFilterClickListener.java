/*
 * On click, shows the fragment's tabSelector for choosing a payment filter.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.PaymentStatusListingFragment;

public class PaymentFilterClickListener implements View.OnClickListener {
    public final PaymentStatusListingFragment fragment;

    public PaymentFilterClickListener(PaymentStatusListingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.tabSelector.show();
    }
}
