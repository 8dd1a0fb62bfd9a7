/*
 * Dialog button handler whose click does nothing, leaving the dialog's own default dismissal as
 * the only effect.
 */
package app.payment.masterpass;

import android.content.DialogInterface;

import com.obsaria.sdk.masterpass.MasterPassActivity;

public class DismissListener implements DialogInterface.OnClickListener {

	public DismissListener(MasterPassActivity masterPassActivity) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		return;
	}
}
