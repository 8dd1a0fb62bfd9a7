/*
 * Opens the fragment's date picker dialog through the host activity's fragment manager when the
 * bound view is tapped.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class OfflineDepositDateClickListener implements View.OnClickListener {
    public final OfflineDepositFragment fragment;

    public OfflineDepositDateClickListener(final OfflineDepositFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(final View view) {
        // uploadInProgress is cleared before the picker shows, whatever its earlier value.
        this.fragment.uploadInProgress = false;
        this.fragment.datePickerDialog.show(this.fragment.getActivity().getFragmentManager(), "Datepickerdialog");
    }
}
