/*
 * Turns one quote response, held as parallel lists keyed by field codes, into nine-column String
 * rows and caches them in the presenter's stockLists under the key from field "66". Column 6
 * identifies a row when merging into an existing cached list. After the cache is updated, a
 * FavoriteUpdateCallback runs on the UI thread, but only when an adapter is registered under the
 * same key.
 */
package app.ui.adapter;

import android.app.Activity;

import com.briletia.msebroker.activities.R;

import app.model.ObservableStore;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoriteUpdater implements Runnable {
  public final WidgetListAdapter presenter;
  public final ObservableStore response;

  public FavoriteUpdater(WidgetListAdapter adapter, ObservableStore obs) {
    this.presenter = adapter;
    this.response = obs;
  }

  @Override
  public void run() {
    // Field "66" must be an Integer; its string form keys both the adapter map and the row cache.
    int key = ((Integer) this.response.values.get("66")).intValue();

    final StockListAdapter adapter = this.presenter.adapters.get(String.valueOf(key));
    List rows = new ArrayList();
    ArrayList sectorList = (ArrayList) this.response.values.get("1");
    ArrayList desList = (ArrayList) this.response.values.get("3");
    ArrayList bidList = (ArrayList) this.response.values.get("6");
    ArrayList snList = (ArrayList) this.response.values.get("87");
    ArrayList ricList = (ArrayList) this.response.values.get("153");
    ArrayList osList = (ArrayList) this.response.values.get("250");
    ArrayList lastTraded = (ArrayList) this.response.values.get("152");

    // desList sets the row count, so every list read above must have at least as many entries.
    for (int i = 0; i < desList.size(); ++i) {
      // reference price: field 152 when positive, otherwise field 153
      int currentPrice =
          (lastTraded != null
                  && lastTraded.get(i) != null
                  && ((Integer) lastTraded.get(i)).intValue() > 0)
              ? ((Integer) lastTraded.get(i)).intValue()
              : ((Integer) ricList.get(i)).intValue();
      String[] dataRow = new String[]{
              (String) desList.get(i),
              String.valueOf(bidList.get(i)),
              DateFormatter.formatNumber((Integer) snList.get(i)),
              "",
              "",
              "",
              (String) String.valueOf(sectorList.get(i)),
              (String) osList.get(i),
              DateFormatter.formatNumber((Integer) ricList.get(i))
      };

      int change = ((Integer) snList.get(i)).intValue() - currentPrice;
      if (change == 0) {
        dataRow[3] = "-";
      } else {
        // Example: a change of 500 gives 0.5, shown as "+0.500"; a change of -15000 gives -15.0,
        // which reaches 10 in size and is shown as "-15.00". Negative values keep their own minus
        // sign, so only positive ones get a "+" added.
        double amt = (double) change / 1000.0;
        if (Math.abs(amt) >= 10.0) {
          if (change > 0) {
            dataRow[3] = String.format(Locale.US, "+%.2f", amt);
          } else {
            dataRow[3] = String.format(Locale.US, "%.2f", amt);
          }
        } else {
          if (change > 0) {
            dataRow[3] = String.format(Locale.US, "+%.3f", amt);
          } else {
            dataRow[3] = String.format(Locale.US, "%.3f", amt);
          }
        }
      }

      dataRow[4] = this.presenter.context.getString(R.string.type_favorite);
      dataRow[5] = String.valueOf(change);
      rows.add(dataRow);
    }

    // With no cached list the new rows become the entry; otherwise each new row replaces the
    // cached row with an equal column 6, or is appended when none matches.
    if (this.presenter.stockLists.get(String.valueOf(key)) == null) {
      this.presenter.stockLists.put(String.valueOf(key), rows);
    } else {
      List temp = this.presenter.stockLists.get(String.valueOf(key));

      for (int i = 0; i < rows.size(); ++i) {
        String[] stockInfo = (String[]) rows.get(i);
        boolean added = false;

        for (int j = 0; j < temp.size(); ++j) {
          String[] old = (String[]) temp.get(j);
          if (old[6].equals(stockInfo[6])) {
            temp.set(j, stockInfo);
            added = true;
            break;
          }
        }

        if (!added) {
          temp.add(stockInfo);
        }
      }
    }

    // The cache has already been updated even when no adapter exists for this key.
    if (adapter != null) {
      Activity act = (Activity) this.presenter.context;
      act.runOnUiThread(new FavoriteUpdateCallback(this, adapter, key));
    }
  }
}
