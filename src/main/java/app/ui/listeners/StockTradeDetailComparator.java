/*
 * Sorts rows by their first string in descending order, ignoring case. The fragment passed to the
 * constructor is not used.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.fragment.StockTradeDetailFragment;

import java.util.Comparator;

public class StockTradeDetailComparator implements Comparator<String[]> {
    public StockTradeDetailComparator(StockTradeDetailFragment stockTradeDetailFragment) {
    }

    @Override
    public int compare(String[] first, String[] second) {
        return second[0].compareToIgnoreCase(first[0]);
    }
}
