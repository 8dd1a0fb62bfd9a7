/*
 * On click, shows the fragment's time picker dialog through the activity's fragment manager under
 * the tag "Timepickerdialog". Unlike the date picker listener, it does not set uploadInProgress.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class TimePickerClickListener implements View.OnClickListener {
    public final OfflineDepositFragment fragment;

    public TimePickerClickListener(OfflineDepositFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.timePickerDialog.show(fragment.activity.getFragmentManager(), "Timepickerdialog");
    }
}
