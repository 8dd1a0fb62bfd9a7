/*
 * Binds MatchedOrder groups to rows that show the stock name and code in the tier color, an
 * average price, the summed quantity of the group's orders, the formatted matched amount and
 * matched quantity, and a buy/sell badge. matchedItems starts as an empty list, so the adapter can
 * be attached before any data is supplied. Rows use the view-holder pattern, with the holder
 * stored in the view tag and every field rewritten on each bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import app.network.parser.MatchedOrder;
import app.session2.UiHelper;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class OrderStatusMatchedAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * Starting with an empty list keeps getCount valid before callers fill or replace
     * matchedItems.
     */
    public List<MatchedOrder> matchedItems = new ArrayList<MatchedOrder>();
    public Context context;

    public OrderStatusMatchedAdapter(Context context, LayoutInflater inflater) {
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public int getCount() {
        return matchedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderStatusMatchedViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_status_matched_list_item, parent, false);
            holder = new OrderStatusMatchedViewHolder();

            holder.stockName =
                    (TextView) convertView.findViewById(R.id.order_status_matched_list_item_stock_name);
            holder.stockCode =
                    (TextView) convertView.findViewById(R.id.order_status_matched_list_item_stock_code);
            holder.avgPrice =
                    (TextView) convertView.findViewById(R.id.order_status_matched_list_item_avg_price);
            holder.quantity = (TextView) convertView.findViewById(R.id.order_status_matched_list_item_qty);
            holder.sideIndicator =
                    convertView.findViewById(R.id.order_status_matched_list_item_buy_sell_indicator);
            holder.sideText =
                    (TextView) convertView.findViewById(R.id.order_status_matched_list_item_buy_sell_indicator_text);
            holder.matchedAmount =
                    (TextView) convertView.findViewById(R.id.order_status_matched_list_item_matched_amount);
            holder.matchedQuantity =
                    (TextView) convertView.findViewById(R.id.order_status_matched_list_item_matched_qty);

            convertView.setTag(holder);
        } else {
            holder = (OrderStatusMatchedViewHolder) convertView.getTag();
        }

        MatchedOrder order = matchedItems.get(position);

        holder.stockName.setText(order.stockName);
        holder.stockCode.setText(order.stockCode);

        // colorCode must parse as an int. In the average-price statement below, both the matched
        // amount and the matched quantity must parse or binding throws. An amount of "1500" over a
        // quantity of "300" shows 5.000000, and a quantity of "0" gives Infinity or NaN, because
        // double division does not throw.
        holder.stockName.setTextColor(UiHelper.getTierTextColor(context, Integer.parseInt(order.colorCode)));
        holder.stockCode.setTextColor(UiHelper.getTierTextColor(context, Integer.parseInt(order.colorCode)));

        // average price = matched amount / matched quantity
        holder.avgPrice.setText(String.format("%.6f", (Double.parseDouble(order.getMatchedAmount()) /
                (double) Integer.parseInt(order.getMatchedQuantity()))));
        // The total order quantity sums the quantity of each order in the group, for example 100 +
        // 250 = 350, and stays 0 when order.orders is null or empty. Every quantity must parse as
        // an int.
        int totalOrderQty = 0;
        if (order.orders != null && order.orders.size() > 0) {
            for (int i = 0; i < order.orders.size(); i++) {
                totalOrderQty = totalOrderQty + Integer.parseInt(order.orders.get(i).quantity);
            }
        }

        holder.quantity.setText(DateFormatter.formatNumber(String.valueOf(totalOrderQty)));

        // The matched amount string goes to formatNumber as it stands, so the amount field and the
        // average-price numerator come from the same value.
        String orderAmount = DateFormatter.formatNumber(order.getMatchedAmount());
        holder.matchedAmount.setText(orderAmount);

        holder.matchedQuantity.setText(DateFormatter.formatNumber(order.getMatchedQuantity()));

        // Any side other than "B" is drawn as a sell, and side must be non-null because equals is
        // called on it directly.
        if (order.side.equals("B")) {
            holder.sideIndicator.setBackgroundColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
            holder.sideText.setText("B");
        } else {
            holder.sideIndicator.setBackgroundColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
            holder.sideText.setText("S");
        }

        return convertView;
    }

    public class OrderStatusMatchedViewHolder {
        public View sideIndicator;
        public TextView sideText;
        public TextView stockName;
        public TextView stockCode;
        public TextView avgPrice;
        public TextView quantity;
        public TextView matchedQuantity;
        public TextView matchedAmount;
    }

}
