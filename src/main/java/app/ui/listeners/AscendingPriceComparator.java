/*
 * Orders depth-level maps by their "price" entry, lowest price first; the fragment passed to the
 * constructor is ignored.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.fragment.StockMktDepthFragment;

import java.util.Comparator;
import java.util.Map;

public class AscendingPriceComparator implements Comparator {
    public AscendingPriceComparator(StockMktDepthFragment context) {}

    @Override
    public int compare(Object o1, Object o2) {
        Map<String, Integer> v1 = (Map<String, Integer>) o1;
        Map<String, Integer> v2 = (Map<String, Integer>) o2;
        // Both prices are unboxed to compare them, so a map without "price" throws
        // NullPointerException.
        Integer p1 = v1.get("price");
        Integer p2 = v2.get("price");
        if(p1 < p2) return -1;
        if(p1 > p2) return 1;
        return 0;
    }
}
