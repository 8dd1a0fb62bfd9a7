/*
 * Converts a list of OrderStatusModel objects into five-column String rows for the order widget,
 * translating each raw status into its display label. The rows are cached in the presenter's
 * stockLists under the order_id string, and when an adapter is registered under that string they
 * are also handed to it on the UI thread, followed by a dashboard refresh when a listener is set.
 */
package app.ui.adapter;

import android.app.Activity;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.data.OrderStatusModel;
import com.briletia.msebroker.activities.fragment.DashboardFragment.DashboardRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class OrderStatusUpdater implements Runnable {

    public final WidgetListAdapter presenter;
    public final List models;

    public OrderStatusUpdater(WidgetListAdapter wla, List orderStatusModels) {
        this.presenter = wla;
        this.models = orderStatusModels;
    }

    @Override
    public void run() {
        List list = new ArrayList();
        // rows and list name the same List, so the rows given to the adapter and the ones cached
        // below are one instance.
        List rows = list;
        List orderStatusModels = this.models;

        final StockListAdapter adapter = this.presenter.adapters.get(
                this.presenter.context.getString(R.string.order_id));

        for (int i = 0; i < orderStatusModels.size(); ++i) {
            OrderStatusModel model = (OrderStatusModel) orderStatusModels.get(i);
            String status = model.status;
            
            String displayStatus = status;
            // Partial-match and reduced statuses are matched by substring, the others only by
            // exact equality; the first matching check wins and an unknown status is shown
            // unchanged.
            if (status.contains(this.presenter.context.getString(R.string.odr_partial_matched))) {
                displayStatus = this.presenter.context.getString(R.string.partial_matched);
            } else if (status.contains(this.presenter.context.getString(R.string.odr_reduced))) {
                displayStatus = this.presenter.context.getString(R.string.reduced);
            } else if (status.equals(this.presenter.context.getString(R.string.odr_all_matched))) {
                displayStatus = this.presenter.context.getString(R.string.all_matched);
            } else if (status.equals(this.presenter.context.getString(R.string.odr_cancelled_rejected))) {
                displayStatus = this.presenter.context.getString(R.string.cancel_rejected);
            } else if (status.equals(this.presenter.context.getString(R.string.odr_modify_rejected))) {
                displayStatus = this.presenter.context.getString(R.string.modify_rejected);
            } else if (status.equals(this.presenter.context.getString(R.string.odr_amend_rejected))) {
                displayStatus = this.presenter.context.getString(R.string.amend_rejected);
            }
            
            // Dots are stripped from the label unless the raw status contains the partial-match
            // text; for example, a label "A.B" becomes "AB".
            if (!model.status.contains(this.presenter.context.getString(R.string.odr_partial_matched))) {
                if (displayStatus.contains(".")) {
                    displayStatus = displayStatus.replace(".", "");
                }
            }
            
            String[] dataRow = new String[]{
                    model.stockName,
                    model.stockCode,
                    model.price,
                    displayStatus,
                    this.presenter.context.getString(R.string.type_vieworders)
            };
            list.add(dataRow);
        }

        // Without an adapter the rows are still cached below; only the UI update is skipped.
        if (adapter != null) {
            StockListAdapter adapterRef = adapter;
            ((Activity) this.presenter.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapterRef.replaceRows(rows);
                    if (presenter.listener != null) {
                        ((DashboardRefreshListener) presenter.listener).onWidgetRefresh();
                    }
                }
            });
        }

        // This put runs on the calling thread and may happen before or after the posted UI
        // runnable runs.
        this.presenter.stockLists.put(this.presenter.context.getString(R.string.order_id), list);
    }
}
