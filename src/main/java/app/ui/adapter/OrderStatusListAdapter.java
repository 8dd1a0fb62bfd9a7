/*
 * Binds OrderStatusModel entries to order-status rows: stock name and code in the tier or
 * suspended color, price, formatted quantity, a display status, a buy/sell badge with an
 * order-type suffix, the update time in 12-hour form, and a stop or trigger price line when mode
 * is 99. orders is assigned from outside and may be null, which getCount reports as zero rows.
 * Each row reuses a holder kept in the view tag, and every field is set again on each bind, so
 * recycled rows never show values from an earlier order.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.data.OrderStatusModel;

import app.session2.UiHelper;
import app.util.DateFormatter;

import java.util.List;

public class OrderStatusListAdapter extends BaseAdapter {
    /**
     * Only the value 99 shows the stop-price line; any other value hides it for every row.
     */
    public int mode = 0;

    public List<OrderStatusModel> orders;
    public int totalCount;
    public LayoutInflater inflater;
    public Context context;

    public OrderStatusListAdapter(Context context, LayoutInflater inflater) {
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public int getCount() {
        return ((orders != null) ? orders.size() : 0);
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup root) {

        OrderStatusListViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_status_list_item, root, false);
            holder = new OrderStatusListViewHolder();

            holder.stockName = (TextView) convertView.findViewById(R.id.order_status_list_item_stock_name);
            holder.stockCode = (TextView) convertView.findViewById(R.id.order_status_list_item_stock_code);
            holder.price = (TextView) convertView.findViewById(R.id.order_status_list_item_price);
            holder.quantity = (TextView) convertView.findViewById(R.id.order_status_list_item_qty);
            holder.matchedQuantity =
                    (TextView) convertView.findViewById(R.id.order_status_list_item_matched_qty);
            holder.status = (TextView) convertView.findViewById(R.id.order_status_list_item_status);
            holder.sideIndicator = convertView.findViewById(R.id.order_status_list_item_buy_sell_indicator);
            holder.sideText =
                    (TextView) convertView.findViewById(R.id.order_status_list_item_buy_sell_indicator_text);
            holder.lastUpdateTime =
                    (TextView) convertView.findViewById(R.id.order_status_list_item_last_update_time);

            TextView entryTime = (TextView) convertView.findViewById(R.id.order_status_list_item_entry_time);

            holder.stopPrice = (TextView) convertView.findViewById(R.id.order_status_list_item_stopprice);

            convertView.setTag(holder);
        } else {
            holder = (OrderStatusListViewHolder) convertView.getTag();
        }

        OrderStatusModel order = orders.get(position);

        holder.stockName.setText(order.stockName);
        holder.stockCode.setText(order.stockCode);

        // colorCode must parse as an int, or binding throws NumberFormatException. A suspended
        // stockStatus then overrides the tier color on both name and code.
        holder.stockName.setTextColor(UiHelper.getTierTextColor(context, Integer.parseInt(order.colorCode)));
        holder.stockCode.setTextColor(UiHelper.getTierTextColor(context, Integer.parseInt(order.colorCode)));
        if (order.stockStatus != null && DateFormatter.isSuspended(order.stockStatus)) {
            holder.stockName.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.supended_text_color));
            holder.stockCode.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.supended_text_color));
        }
        holder.price.setText(order.price);
        String orderQty = DateFormatter.formatNumber(order.quantity, 0);
        holder.quantity.setText(orderQty);

        // The matched-quantity field is cleared on every bind and never filled in this list.
        holder.matchedQuantity.setText("");

        String status = order.status;

        // Raw status text is mapped to display text. Partial-matched and reduced are matched by
        // substring and the rest by exact equality, and the first branch that hits wins. A status
        // that matches none of them is shown unchanged.
        if (status.contains(context.getString(R.string.odr_partial_matched))) {
            status = context.getString(R.string.partial_matched);
        } else if (status.contains(context.getString(R.string.odr_reduced))) {
            status = context.getString(R.string.reduced);
        } else if (status.equals(context.getString(R.string.odr_all_matched))) {
            status = context.getString(R.string.all_matched);
        } else if (status.equals(context.getString(R.string.odr_cancelled_rejected))) {
            status = context.getString(R.string.cancel_rejected);
        } else if (status.equals(context.getString(R.string.odr_modify_rejected))) {
            status = context.getString(R.string.modify_rejected);
        } else if (status.equals(context.getString(R.string.odr_amend_rejected))) {
            status = context.getString(R.string.amend_rejected);
        }

        // The check uses the raw order.status rather than the mapped text, so periods are stripped
        // from every display status except those derived from a partial-matched raw status.
        if (!order.status.contains(context.getString(R.string.odr_partial_matched)) && status.contains(".")) {
            status = status.replace(".", "");
        }
        holder.status.setText(status);

        // Any side other than "B" is drawn as a sell. Order type "4" turns the badge into BSL or
        // SSL, "L" into BLIT or SLIT, and any other type shows just B or S. side and orderType
        // must be non-null, because equals is called on them directly.
        if (order.side.equals("B")) {
            holder.sideIndicator.setBackgroundColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
            if (order.orderType.equals("4")) {
                holder.sideText.setText("BSL");
            } else if (order.orderType.equals("L")) {
                holder.sideText.setText("BLIT");
            } else {
                holder.sideText.setText("B");
            }

        } else {
            holder.sideIndicator.setBackgroundColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
            if (order.orderType.equals("4")) {
                holder.sideText.setText("SSL");
            } else if (order.orderType.equals("L")) {
                holder.sideText.setText("SLIT");
            } else {
                holder.sideText.setText("S");
            }
        }

        String time = "";

        // time must have at least three colon-separated parts, and the hour part must parse
        // as an int, or binding throws.
        String[] split = order.time.split(":");

        String timeOfDay;
        int hours;

        // convert 24-hour time to 12-hour format with AM/PM
        if (Integer.parseInt(split[0]) < 12) {
            timeOfDay = "AM";
            hours = Integer.parseInt(split[0]);
        } else {
            timeOfDay = "PM";

            if (Integer.parseInt(split[0]) > 12) {
                hours = Integer.parseInt(split[0]) - 12;
            } else {
                hours = Integer.parseInt(split[0]);
            }

        }

        time = "" + hours;

        // Single-digit hours are zero-padded so the hour is always two characters, for example 9
        // becomes "09".
        if (hours < 10) {
            time = "0" + time;
        }
        // Minutes and seconds are copied as they stand, and any text after a third colon is
        // dropped.
        time = time + ":" + split[1] + ":" + split[2] + " " + timeOfDay;

        holder.lastUpdateTime.setText(time);

        // In mode 99, type "4" shows the stop price with an "S." prefix and "L" shows it with a
        // "T." prefix. Type "2" hides the line, and any other type leaves it visible but empty.
        if (mode == 99) {
            holder.stopPrice.setVisibility(View.VISIBLE);
            if (order.orderType.equals("4")) {
                holder.stopPrice.setText("S. Price: " + order.stopPrice);
            } else if (order.orderType.equals("L")) {
                holder.stopPrice.setText("T. Price: " + order.stopPrice);
            } else if (order.orderType.equals("2")) {
                holder.stopPrice.setVisibility(View.GONE);
            } else {
                holder.stopPrice.setText("");
            }

        } else {
            holder.stopPrice.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class OrderStatusListViewHolder {
        public TextView stockName;
        public TextView stockCode;
        public TextView price;
        public TextView quantity;
        public TextView matchedQuantity;
        public TextView status;
        public View sideIndicator;
        public TextView sideText;
        public TextView lastUpdateTime;
        public TextView stopPrice;
    }
}
