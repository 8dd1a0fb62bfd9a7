package app.payment.web;

import android.content.Intent;

/** Receives the answer to a status query. */
public interface PaymentView {
	void onQueryResult(int txnStatus, Intent data);
}
