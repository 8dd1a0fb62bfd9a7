/*
 * Shows the stock option dialog after rebuilding its group options from the fragment.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.StockTDFragment;

public class StockTDDialogClickListener implements View.OnClickListener {

    public final StockTDFragment fragment;

    public StockTDDialogClickListener(StockTDFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The options are rebuilt on each tap, so the dialog reflects the fragment's current state
        // when it opens.
        StockTDFragment.rebuildGroupOptions(fragment);
        fragment.optionDialog.show();
    }
}
