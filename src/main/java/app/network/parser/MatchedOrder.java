package app.network.parser;

import com.briletia.msebroker.activities.api.parser.data.OrderStatusModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The matched orders of one stock and side, grouped by OrderStatusFragment.groupOrder.
 */
public class MatchedOrder {
    public String stockCode;
    public String side;
    public String stockName;
    public String colorCode;
    public List<OrderStatusModel> orders = new ArrayList<>();

    /** Sum of the orders' matched quantities. */
    public String getMatchedQuantity() {
        int total = 0;
        for (OrderStatusModel order : orders) {
            if (order.matchedQuantity != null && order.matchedQuantity.length() > 0)
                total += Integer.parseInt(order.matchedQuantity);
        }
        return String.valueOf(total);
    }

    /** Sum of matched quantity times matched price (column16) over the orders. */
    public String getMatchedAmount() {
        double total = 0;
        for (OrderStatusModel order : orders) {
            if (order.matchedQuantity != null && order.matchedQuantity.length() > 0)
                total += Integer.parseInt(order.matchedQuantity) * Double.parseDouble(order.column16);
        }
        return String.valueOf(total);
    }
}
