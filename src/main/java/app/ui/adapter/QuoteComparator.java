package app.ui.adapter;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders watch-list rows by stock name (field "3"), ignoring case; rows without a name go last.
 */
public class QuoteComparator implements Comparator<Map<String, String>> {
    public final WatchListAdapter adapter;

    public QuoteComparator(WatchListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Map<String, String> a, Map<String, String> b) {
        String nameA = a.get("3");
        String nameB = b.get("3");
        if (nameA == null || nameB == null) {
            return nameA == null ? (nameB == null ? 0 : 1) : -1;
        }
        return nameA.compareToIgnoreCase(nameB);
    }
}
