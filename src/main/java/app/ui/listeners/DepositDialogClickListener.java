package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class DepositDialogClickListener implements View.OnClickListener {
    public final OfflineDepositFragment fragment;

    public DepositDialogClickListener(OfflineDepositFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Unlike DialogOpenClickListener, there is no null or already-showing check here.
        fragment.draweeBankPicker.show();
    }
}
