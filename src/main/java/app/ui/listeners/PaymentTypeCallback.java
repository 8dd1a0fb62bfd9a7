/*
 * Applies the rules of the chosen payment type to the offline deposit form. After the form is
 * reset, the type's name is shown, and fields that do not apply are greyed, made unclickable or
 * disabled, and mostly cleared. The rules are separate checks, not a chain, so one type can match
 * several. For example, Cash matches both the not-Cheque and the Cash checks, so the cheque fields
 * and the drawee bank are greyed and cleared. Direct Transfer also loses the cheque fields and
 * gets a fixed "Online Transfer" branch. The picker closes whether or not a row came back.
 */
package app.ui.listeners;

import android.graphics.drawable.GradientDrawable;

import app.session2.UiHelper;
import app.ui.dialog.OptionListDialog;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class PaymentTypeCallback implements OptionListDialog.OptionListener {
	public final OfflineDepositFragment fragment;

	public PaymentTypeCallback(OfflineDepositFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onInputSubmitted(String text) {
		// ignore
	}

	@Override
	public void onItemSelected(int idx, String[] items) {
		if (items != null) {
			// resetInputsOf runs before the per-type rules, so those rules act on whatever state
			// it leaves.
			OfflineDepositFragment.resetInputsOf(fragment);
			fragment.payTypeTxt.setText(items[0]);

			// Direct Transfer also matches the not-Cheque rule below, so its cheque fields are
			// disabled as well.
			if (items[0].equals("Direct Transfer")) {
				// Set to online transfer && disable depositBranchEt
				fragment.depositBranchEt.setText("Online Transfer");
				((GradientDrawable) fragment.depositBranchEt.getBackground()).setColor(UiHelper.getColorCompat(fragment.activity, R.color.dark_grey));
				fragment.depositBranchEt.setEnabled(false);
			}
			// Every type except Cheque passes here, including Trust Amount, which is where its
			// cheque date and number text get cleared.
			if (!items[0].equals("Cheque")) {
				((GradientDrawable) fragment.chequeDateSpinner.getBackground()).setColor(UiHelper.getColorCompat(fragment.activity, R.color.dark_grey));
				fragment.chequeDateSpinner.setClickable(false);
				fragment.chequeDateTxt.setText("");
				((GradientDrawable) fragment.chequeNoEt.getBackground()).setColor(UiHelper.getColorCompat(fragment.activity, R.color.dark_grey));
				fragment.chequeNoEt.setEnabled(false);
				fragment.chequeNoEt.setText("");
			}
			if (items[0].equals("Cash")) {
				((GradientDrawable) fragment.draweeBankSpinner.getBackground()).setColor(UiHelper.getColorCompat(fragment.activity, R.color.dark_grey));
				fragment.draweeBankSpinner.setClickable(false);
				fragment.draweeBankTxt.setText("");
			}
			// Trust Amount greys out every bank and date field, and the deposit branch is cleared,
			// greyed and disabled.
			if (items[0].equals("Trust Amount")) {
				((GradientDrawable) fragment.bankInDateSpinner.getBackground()).setColor(UiHelper.getColorCompat(fragment.activity, R.color.dark_grey));
				fragment.bankInDateSpinner.setClickable(false);
				fragment.bankInDateTxt.setText("");
				((GradientDrawable) fragment.bankInTimeSpinner.getBackground()).setColor(UiHelper.getColorCompat(fragment.activity, R.color.dark_grey));
				fragment.bankInTimeSpinner.setClickable(false);
				fragment.bankInTimeTxt.setText("");
				((GradientDrawable) fragment.draweeBankSpinner.getBackground()).setColor(UiHelper.getColorCompat(fragment.activity, R.color.dark_grey));
				fragment.draweeBankSpinner.setClickable(false);
				fragment.draweeBankTxt.setText("");
				((GradientDrawable) fragment.chequeDateSpinner.getBackground()).setColor(UiHelper.getColorCompat(fragment.activity, R.color.dark_grey));
				fragment.chequeDateSpinner.setClickable(false);
				((GradientDrawable) fragment.chequeNoEt.getBackground()).setColor(UiHelper.getColorCompat(fragment.activity, R.color.dark_grey));
				fragment.chequeNoEt.setEnabled(false);
				((GradientDrawable) fragment.depositBankSpinner.getBackground()).setColor(UiHelper.getColorCompat(fragment.activity, R.color.dark_grey));
				fragment.depositBankSpinner.setClickable(false);
				fragment.depositBankTxt.setText("");
				fragment.depositBranchEt.setText("");
				((GradientDrawable) fragment.depositBranchEt.getBackground()).setColor(UiHelper.getColorCompat(fragment.activity, R.color.dark_grey));
				fragment.depositBranchEt.setEnabled(false);
			}
		}
		// Runs even when items is null, so the picker closes without changes.
		fragment.payTypePicker.dismiss();
	}
}
