package app.ui.listeners;

import app.session2.SessionPrefs;
import app.ui.dialog.LoadingDialog;

import com.briletia.msebroker.activities.fragment.OrderStatusDetailFragment;

public class OrderResubmitCallback implements LoadingDialog.OrderCallback {
	public final OrderStatusDetailFragment fragment;
	public final String symbol, price, quantity;

	public OrderResubmitCallback(OrderStatusDetailFragment fragment, String symbol, String price, String quantity) {
		this.fragment = fragment;
		this.symbol = symbol;
		this.price = price;
		this.quantity = quantity;
	}

	/**
	 * Passes the symbol, price and quantity captured at construction, together with the PIN, to
	 * submitOrderChange.
	 */
	@Override
	public void onSuccess(String pin) {
		// The session is restored from prefs if the fragment no longer holds one.
		if (fragment.session == null) {
			fragment.session = SessionPrefs.getInstance(fragment.activity);
		}
		OrderStatusDetailFragment.submitOrderChange(fragment, pin, symbol, price, quantity);
	}
}
