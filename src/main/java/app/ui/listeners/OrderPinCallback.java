package app.ui.listeners;

import app.session2.SessionPrefs;
import app.ui.dialog.LoadingDialog;

import com.briletia.msebroker.activities.fragment.OrderStatusDetailFragment;

public class OrderPinCallback implements LoadingDialog.OrderCallback {
	public final OrderStatusDetailFragment fragment;

	public OrderPinCallback(OrderStatusDetailFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Unlike OrderResubmitCallback, only the PIN is sent, with empty qty, price and stop price.
	 */
	@Override
	public void onSuccess(String pin) {
		// The session is restored from prefs if the fragment no longer holds one.
		if (fragment.session == null) {
			fragment.session = SessionPrefs.getInstance(fragment.activity);
		}
		OrderStatusDetailFragment.submitOrderChange(fragment, pin, "", "", "");
	}
}
