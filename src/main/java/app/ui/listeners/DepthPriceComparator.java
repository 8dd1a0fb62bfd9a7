/*
 * Orders market-depth maps by "price", highest first. A level with price 0 that still has a
 * quantity and trades is lifted to Integer.MAX_VALUE, so it comes before all others. The
 * constructor argument is ignored.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.fragment.StockMktDepthFragment;

import java.util.Comparator;
import java.util.Map;

public class DepthPriceComparator implements Comparator {
    public DepthPriceComparator(StockMktDepthFragment context) {}

    @Override
    public int compare(Object o1, Object o2) {
        Map<String, Integer> v1 = (Map<String, Integer>) o1;
        Map<String, Integer> v2 = (Map<String, Integer>) o2;
        // A zero price with quantity and trades is ranked above every priced level
        Integer p1 = v1.get("price");
        // A level with price 0 but no quantity or no trades stays at 0 and sorts last. For
        // example, the prices 5, 0 (with qty and trades) and 3 sort as 0, 5, 3.
        if(p1 == 0 && v1.get("qty") != 0 && v1.get("total_trx") != 0)
        {
            p1 = Integer.MAX_VALUE;
        }
        Integer p2 = v2.get("price");
        if(p2 == 0 && v2.get("qty") != 0 && v2.get("total_trx") != 0)
        {
            p2 = Integer.MAX_VALUE;
        }
        // The returns are reversed against natural order, which makes the sort descending.
        if(p1 > p2) return -1;
        if(p1 < p2) return 1;
        return 0;
    }
}
