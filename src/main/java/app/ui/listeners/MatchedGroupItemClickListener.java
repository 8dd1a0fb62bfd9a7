/*
 * Opens an order status listing for the tapped matched-order group. The group's stock code and
 * side go into the fragment arguments along with TYPE 1. The group's orders are filtered down to
 * those with the group's side, and the result is passed through setOrders before the fragment is
 * shown.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.network.parser.MatchedOrder;

import com.briletia.msebroker.activities.api.parser.data.OrderStatusModel;
import com.briletia.msebroker.activities.fragment.OrderStatusListingFragment;
import com.briletia.msebroker.activities.fragment.OrdersMatchedGroupFragment;

import java.util.ArrayList;
import java.util.List;

public class MatchedGroupItemClickListener implements AdapterView.OnItemClickListener {
    public final OrdersMatchedGroupFragment fragment;

    public MatchedGroupItemClickListener(OrdersMatchedGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes fragment.orders directly, so that list must match the rows shown by the
        // adapter.
        MatchedOrder item = this.fragment.orders.get(position);
        String stockCode = item.stockCode;
        String orderType = item.side;
        OrderStatusListingFragment detailFragment = new OrderStatusListingFragment();
        Bundle args = new Bundle();
        args.putString("STOCK_CODE", stockCode);
        args.putString("ORDER_TYPE", orderType);
        args.putInt("TYPE", 1);
        // keep only the group's orders of the selected order type
        List<OrderStatusModel> groupOrders = item.orders;
        ArrayList<OrderStatusModel> filtered = new ArrayList<>();
        for (int index = 0; index < groupOrders.size(); index++) {
            OrderStatusModel model = groupOrders.get(index);
            // Each model's side must be non-null. For example, a group with sides B, S, B and
            // a selected side of B passes two orders.
            if (model.side.equals(item.side)) {
                filtered.add(model);
            }
        }
        // A new filtered list is passed, and the group's own orders list is only read. A group
        // with no orders, or none on the selected side, passes an empty list.
        detailFragment.setOrders(filtered);
        this.fragment.activity.showFragment(detailFragment, -1, false);
    }
}
