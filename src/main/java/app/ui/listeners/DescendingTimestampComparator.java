/*
 * Orders ObservableStore rows by the number held under key "211", largest first. The constructor
 * argument is ignored.
 */
package app.ui.listeners;

import app.model.ObservableStore;
import com.briletia.msebroker.activities.fragment.MarketSummaryListingFragment;

import java.util.Comparator;

public class DescendingTimestampComparator implements Comparator {
    public DescendingTimestampComparator(MarketSummaryListingFragment context) {}

    @Override
    public int compare(Object o1, Object o2) {
        ObservableStore s1 = (ObservableStore)o1;
        ObservableStore s2 = (ObservableStore)o2;
        // If the key is missing or its value is not a String, getString returns an empty string,
        // and parseLong then throws NumberFormatException.
        Long t1 = Long.parseLong(s1.getString("211"));
        Long t2 = Long.parseLong(s2.getString("211"));
        if(t1 > t2) return -1;
        if(t1 < t2) return 1;
        return 0;
    }
}
