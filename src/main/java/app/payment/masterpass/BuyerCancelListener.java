/*
 * Dialog button handler that ends the MasterPass activity through its presenter, using -999 both
 * as the result code and inside the "Buyer cancelled" result Intent, whose data string is empty.
 */
package app.payment.masterpass;

import app.util.DateFormatter;

import android.content.DialogInterface;

import com.obsaria.sdk.masterpass.MasterPassActivity;

public class BuyerCancelListener implements DialogInterface.OnClickListener {
	public final MasterPassActivity activity;


	public BuyerCancelListener(MasterPassActivity activity2) {
		activity = activity2;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MasterPassActivityView activityView = activity.presenter;
		activityView.finishWithResult(-999,
				DateFormatter.createResultIntent(
						-999, "Buyer cancelled", ""));
	}
}
