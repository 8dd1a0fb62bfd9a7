/*
 * Receives the date picked on the offline deposit form. It writes the date either to the bank-in
 * date field or, after range checks, to the cheque date field.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class OfflineDepositDateListener implements DatePickerDialog.OnDateSetListener {
    public final OfflineDepositFragment offlineDepositFragment;

    public OfflineDepositDateListener(OfflineDepositFragment offlineDepositFragment) {
        this.offlineDepositFragment = offlineDepositFragment;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // The picker's month is zero-based, hence the +1, and no zero padding is added; day 5 of
        // month index 0 gives "5/1/" followed by the year.
        String finalDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        // While an upload is in progress and the bank-in field exists, the date goes there with no
        // range check.
        if (offlineDepositFragment.bankInDateTxt != null && offlineDepositFragment.uploadInProgress) {
            offlineDepositFragment.bankInDateTxt.setText(finalDate);
        } else {
            // Accepted cheque dates run from 180 days before today up to today. A date one day
            // ahead gives 1 and is refused as post-dated.
            if (OfflineDepositFragment.daysFromToday(offlineDepositFragment, finalDate) > 0) {
                // must be less than or equal to today
                offlineDepositFragment.showLoading("Post-dated cheque is not allowed!");
            } else if (OfflineDepositFragment.daysFromToday(offlineDepositFragment, finalDate) < -180) {
                offlineDepositFragment.showLoading("Your cheque has expired!");
            } else {
                // within 180 days before today
                offlineDepositFragment.chequeDateTxt.setText(finalDate);
            }
        }
    }
}
