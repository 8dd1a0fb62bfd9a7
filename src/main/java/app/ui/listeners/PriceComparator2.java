/*
 * Compares two maps by their "price" entries in ascending order, e.g. a price of 5 sorts before
 * 12; each value must be a Map whose "price" entry is a non-null Integer.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.fragment.TradeFragment;

import java.util.Comparator;
import java.util.Map;

public class PriceComparator2 implements Comparator {
	public PriceComparator2(TradeFragment tradeFragment) {
	}

	@Override
	public int compare(Object firstValue, Object secondValue) {
		Map firstMapData = (Map) firstValue;
		Map secondMapData = (Map) secondValue;
		Integer x1 = (Integer) firstMapData.get("price");
		Integer x2 = (Integer) secondMapData.get("price");
        return x1.intValue() < x2.intValue() ? -1 : (x1.intValue() > x2.intValue() ? 1 : 0);
    }
}
