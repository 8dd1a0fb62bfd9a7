/*
 * Receives the server's answer to an order amendment and updates the order detail fragment. Errors
 * hide the amend dialog's loading state, show a message and reload the order detail. A success
 * reply is either a session expiry, a value or message from DetailRecordParser, or a typed record
 * that confirms the amendment. The stored PIN, quantity, price and stop price are used to save the
 * PIN or reopen the amend dialog after a wrong PIN.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.network.parser.DetailRecordParser;
import app.session.ResponseParser;
import app.ui.dialog.NoticeDialog;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.OrderStatusDetailFragment;

import java.net.SocketTimeoutException;

public class OrderStatusCallback implements TradingApi.TradingCallback {

	public final OrderStatusDetailFragment fragment;
	public final String pin, qty, price, stopPrice;

	public OrderStatusCallback(OrderStatusDetailFragment fragment, String pin, String qty, String price, String stopPrice) {
		this.fragment = fragment;
		this.pin = pin;
		this.qty = qty;
		this.price = price;
		this.stopPrice = stopPrice;
	}

	@Override
	public void onServerError(String response) {
		// Each handler does nothing once the fragment is detached, since its views and context are
		// gone.
		if (fragment.isAdded()) {
			if (fragment.amendDialog != null) {
				fragment.amendDialog.setLoadingVisibility(View.GONE);
			}
			fragment.showLoading(response);
			fragment.loadOrderDetail();
		}
	}

	@Override
	public void onError(Throwable error) {
		if (fragment.isAdded()) {
			if (fragment.amendDialog != null) {
				fragment.amendDialog.setLoadingVisibility(View.GONE);
			}
			// A timeout gets its own message; any other error is reported as no network.
			if (error instanceof SocketTimeoutException) {
				fragment.showLoading(fragment.getString(R.string.connection_timeout));
			} else {
				fragment.activity.showNotice(fragment.getString(R.string.no_network));
			}
			fragment.loadOrderDetail();
		}
	}

	@Override
	public void onSuccess(String response) {
		if (fragment.isAdded()) {
			fragment.amendDialog.setLoadingVisibility(View.GONE);
			// A blank reply only hides the loading indicator.
			if (!response.trim().equals("")) {
				// A reply containing SESSEXPD is parsed for expiry and ends the session instead of
				// being treated as an order result.
				if (response.contains("SESSEXPD")) {
					ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
					fragment.activity.showSessionExpired();
				} else {
					DetailRecordParser parser = new DetailRecordParser(response);
					parser.parse();
					fragment.orderListener = parser.info;

					// value takes priority over message. A message containing "invalid
					// trading pin" reopens the amend dialog with the same quantity, price and stop price.
					if (fragment.orderListener.value != null || fragment.orderListener.message != null) {
						if (fragment.orderListener.value != null) {
							fragment.showLoading(fragment.orderListener.value);
						} else {
							fragment.showDialog(fragment.orderListener.message, new NoticeDialog.NoticeListener() {
								@Override
								public void onOk() {
									if (fragment.amendDialog != null && fragment.amendDialog.isShowing()) {
										fragment.amendDialog.dismiss();
									}
									if (fragment.orderListener.message.contains("invalid trading pin")) {
										OrderStatusDetailFragment.showAmendDialog(fragment, qty, price, stopPrice);
									}
								}
							});
						}
					} else {
						// No value, no message and no type means the reply could not be read as an
						// order result.
						if (fragment.orderListener.type == null) {
							fragment.showLoading(fragment.getString(R.string.error_trade));
						} else {
							// With trading password skipping on, the accepted PIN is stored so it
							// can be reused.
							if (fragment.session.isSkipTradingPwd()) {
								fragment.session.setPassword(pin);
							}
							if (fragment.amendDialog != null && fragment.amendDialog.isShowing()) {
								fragment.amendDialog.dismiss();
							}
							fragment.showLoading(fragment.getString(R.string.amend_order_submitted));
						}
					}
				}
			}
		}
	}
}
