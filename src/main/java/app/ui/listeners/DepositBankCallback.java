/*
 * Handles a pick from the drawee bank option list: the first column of the chosen row fills the
 * drawee bank text, and the second is kept as paymentRef.
 */
package app.ui.listeners;

import app.ui.dialog.OptionListDialog;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class DepositBankCallback implements OptionListDialog.OptionListener {
	public final OfflineDepositFragment fragment;

	public DepositBankCallback(OfflineDepositFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onInputSubmitted(String text) {
		// ignore
	}

	@Override
	public void onItemSelected(int idx, String[] items) {
		if (items != null) {
			fragment.draweeBankTxt.setText(items[0]);
			fragment.paymentRef = items[1];
		}
		// Runs whether or not items is null, so the picker always closes.
		fragment.draweeBankPicker.dismiss();
	}
}
