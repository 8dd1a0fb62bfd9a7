/*
 * Runs against a market summary fragment: installs a data store on it and, when that store is
 * present, hides the progress bar and builds the rows.
 */
package app.ui.listeners;

import android.view.View;

import app.model.ObservableStore;
import com.briletia.msebroker.activities.fragment.MarketSummaryListingFragment;

public class ApplyDataRunnable implements Runnable {
    public final MarketSummaryListingFragment fragment;
    public final ObservableStore data;

    public ApplyDataRunnable(MarketSummaryListingFragment fragment, ObservableStore data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        fragment.sectorSummary = data;
        // A null store is still assigned, but the progress bar stays visible and buildRows is not
        // called.
        if (fragment.sectorSummary != null) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.buildRows();
        }
    }
}
