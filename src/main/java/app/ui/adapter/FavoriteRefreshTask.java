/*
 * Pushes the presenter's cached rows for the callback's key into the callback's adapter through
 * mergeRows, then asks the dashboard listener, when one is set, to refresh its widget.
 */
package app.ui.adapter;

import com.briletia.msebroker.activities.fragment.DashboardFragment.DashboardRefreshListener;

public class FavoriteRefreshTask implements Runnable {
  public final FavoriteUpdateCallback callback;

  public FavoriteRefreshTask(FavoriteUpdateCallback cb) {
    this.callback = cb;
  }

  @Override
  public void run() {
    this.callback.adapter.mergeRows(
        this.callback.updater.presenter.stockLists.get(String.valueOf(this.callback.key)));
    if (this.callback.updater.presenter.listener != null) {
      ((DashboardRefreshListener) this.callback.updater.presenter.listener).onWidgetRefresh();
    }
  }
}
