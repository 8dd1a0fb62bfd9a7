/*
 * Opens the payment screen for the settlements picked in the listing, passing them as the
 * SETTLEMENT_DATA parcelable list; with nothing picked it shows a prompt instead.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.view.View;

import com.briletia.msebroker.activities.fragment.PaymentFragment;
import com.briletia.msebroker.activities.fragment.SettlementListingFragment;

public class PaymentClickListener implements View.OnClickListener {

	public final SettlementListingFragment fragment;

	public PaymentClickListener(SettlementListingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if(fragment.adapter.getSelectedItems().size()>0){
			Bundle args = new Bundle();
			args.putParcelableArrayList("SETTLEMENT_DATA",fragment.adapter.getSelectedItems());
			// Builds the payment fragment with the bundle and the number 999 before showing it.
			PaymentFragment paymentFragment = PaymentFragment.newInstance(args,999);
			fragment.activity.showFragment(paymentFragment, -1, false);
		}else{
			fragment.showLoading("Please select at least one settlement.");
		}
	}
}
