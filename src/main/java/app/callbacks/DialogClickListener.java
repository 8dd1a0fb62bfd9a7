/*
 * On click, reloads the accounts through MainActivity.callLoadAccounts and then shows the
 * activity's accountDialog.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

import com.briletia.msebroker.activities.MainActivity;

/**
 * Prepares and shows the activity's options dialog on click.
 */
public class DialogClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public DialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.callLoadAccounts(activity);
        Dialog dialog = activity.accountDialog;
        // Accounts are loaded even when no dialog exists; only the show is skipped.
        if(dialog == null) return;
        dialog.show();
    }
}
