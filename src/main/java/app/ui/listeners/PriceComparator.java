/*
 * Compares maps that hold Integer "price", "qty" and "total_trx" entries, such as price rows, so
 * that a list of them can be sorted by price in descending order.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.fragment.TradeFragment;

import java.util.Comparator;
import java.util.Map;

public class PriceComparator implements Comparator {

    public PriceComparator(TradeFragment fragment) {
    }

    // Sorts by price, highest first; entries at price 0 that have quantity and trades sort above all others
    @Override
    public int compare(Object m1, Object m2) {
        Map map1 = (Map) m1;
        Map map2 = (Map) m2;
        Integer value1 = (Integer) map1.get("price");
        // Raising such an entry to Integer.MAX_VALUE makes it compare above every real price, and
        // two such entries compare equal. For example, prices 0 (qty 5, trades 2), 120 and 100
        // sort as 0, 120, 100.
        if (value1 == 0 && ((Integer) map1.get("qty")) != 0
                && ((Integer) map1.get("total_trx")) != 0) {
            value1 = Integer.MAX_VALUE;
        }
        Integer value2 = (Integer) map2.get("price");
        if (value2 == 0 && ((Integer) map2.get("qty")) != 0
                && ((Integer) map2.get("total_trx")) != 0) {
            value2 = Integer.MAX_VALUE;
        }
        if (value1 > value2) {
            return -1;
        } else if (value1 < value2) {
            return 1;
        } else {
            return 0;
        }
    }
}
