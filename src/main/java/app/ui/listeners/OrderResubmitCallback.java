/*
 * Resubmits an amended order once a PIN has been entered: it makes sure the fragment has a
 * session, then sends the PIN with the quantity, price and stop price captured when the callback
 * was built.
 */
package app.ui.listeners;

import app.session2.SessionPrefs;
import app.ui.dialog.LoadingDialog;

import com.briletia.msebroker.activities.fragment.OrderStatusDetailFragment;

public class OrderResubmitCallback implements LoadingDialog.OrderCallback {
	public final OrderStatusDetailFragment fragment;
	public final String qty, price, stopPrice;

	public OrderResubmitCallback(OrderStatusDetailFragment fragment, String qty, String price, String stopPrice) {
		this.fragment = fragment;
		this.qty = qty;
		this.price = price;
		this.stopPrice = stopPrice;
	}

	/**
	 * Passes the qty, price and stop price captured at construction, together with the PIN, to
	 * submitOrderChange.
	 */
	@Override
	public void onSuccess(String pin) {
		// OrderStatusCallback later reads fragment.session.isSkipTradingPwd, so the session is
		// filled in here when missing.
		if (fragment.session == null) {
			fragment.session = SessionPrefs.getInstance(fragment.activity);
		}
		OrderStatusDetailFragment.submitOrderChange(fragment, pin, qty, price, stopPrice);
	}
}
