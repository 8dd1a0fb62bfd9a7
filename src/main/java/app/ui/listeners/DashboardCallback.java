/*
 * Holds the dashboard fragment for the market pager adapter's news callback and declares no
 * methods of its own.
 */
package app.ui.listeners;

import app.ui.adapter.MarketPagerAdapter;
import com.briletia.msebroker.activities.fragment.DashboardFragment;

public class DashboardCallback implements MarketPagerAdapter.NewsCallback {


    public final DashboardFragment dashboardFragment;

    public DashboardCallback(DashboardFragment dashboardFragment) {
        this.dashboardFragment = dashboardFragment;
    }
}
