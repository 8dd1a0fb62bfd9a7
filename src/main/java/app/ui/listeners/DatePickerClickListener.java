/*
 * On click, sets the fragment's uploadInProgress flag and then shows its date picker dialog
 * through the activity's fragment manager.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class DatePickerClickListener implements View.OnClickListener {
    public final OfflineDepositFragment fragment;

    public DatePickerClickListener(OfflineDepositFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.uploadInProgress = true;
        // The flag is set before the dialog opens. "Datepickerdialog" is the tag the fragment
        // manager registers it under.
        fragment.datePickerDialog.show(fragment.activity.getFragmentManager(), "Datepickerdialog");
    }
}
