/*
 * Handles a pick from the deposit bank option list: the first column of the chosen row fills the
 * fragment's deposit bank text, and the second is kept as its refNumber.
 */
package app.ui.listeners;

import app.ui.dialog.OptionListDialog;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class DepositAmountCallback implements OptionListDialog.OptionListener {
	public final OfflineDepositFragment fragment;

	public DepositAmountCallback(OfflineDepositFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onInputSubmitted(String text) {
		// ignore
	}

	@Override
	public void onItemSelected(int idx, String[] items) {
		if (items != null) {
			fragment.depositBankTxt.setText(items[0]);
			fragment.refNumber = items[1];
		}
		// Dismisses even when items is null, so an empty pick closes the picker and leaves the
		// fields as they were.
		fragment.depositBankPicker.dismiss();
	}
}
