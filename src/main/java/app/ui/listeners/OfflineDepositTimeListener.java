/*
 * Writes the time picked on the offline deposit form to the bank-in time field as zero-padded
 * hours and minutes.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

public class OfflineDepositTimeListener implements TimePickerDialog.OnTimeSetListener {

    public final OfflineDepositFragment offlineDepositFragment;

    public OfflineDepositTimeListener(OfflineDepositFragment offlineDepositFragment) {
        this.offlineDepositFragment = offlineDepositFragment;
    }


    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        // One builder is reused for both parts, so it is emptied after each value is taken.
        final StringBuilder sb = new StringBuilder();
        String hour;
        // Values below 10 get a leading zero, so 9 hours and 5 minutes become "09:05"; seconds are
        // ignored.
        if (hourOfDay < 10) {
            hour = sb.append("0").append(hourOfDay).toString();
            sb.setLength(0);
        } else {
            hour = sb.append("").append(hourOfDay).toString();
            sb.setLength(0);
        }
        String minutes;
        if (minute < 10) {
            minutes = sb.append("0").append(minute).toString();
        } else {
            minutes = sb.append("").append(minute).toString();
        }
        sb.setLength(0);
        offlineDepositFragment.bankInTimeTxt.setText(hour + ":" + minutes);

    }
}
