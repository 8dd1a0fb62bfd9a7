package app.ui.adapter;

import android.os.Handler;

/**
 * Run on the UI thread once FavoriteUpdater has cached a response's rows under key; it posts a
 * FavoriteRefreshTask, which reads the cache when it runs.
 */
public class FavoriteUpdateCallback implements Runnable {
  public final FavoriteUpdater updater;
  public final StockListAdapter adapter;
  public final int key;

  public FavoriteUpdateCallback(FavoriteUpdater updater, StockListAdapter adapter, int key) {
    this.updater = updater;
    this.adapter = adapter;
    this.key = key;
  }

  @Override
  public void run() {
    new Handler().post(new FavoriteRefreshTask(this));
  }
}
