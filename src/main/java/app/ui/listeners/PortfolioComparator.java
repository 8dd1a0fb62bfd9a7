/*
 * Orders rows by their first string, ignoring case. A sortOrder of exactly 8888 sorts ascending
 * and any other value sorts descending. The fragment argument is not stored.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.fragment.PortfoliosFragment;

import java.util.Comparator;

public class PortfolioComparator implements Comparator<String[]> {
    public final int sortOrder;

    public PortfolioComparator(PortfoliosFragment portfoliosFragment, int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(String[] it, String[] its) {
        if(sortOrder == 8888) return it[0].compareToIgnoreCase(its[0]);
        else return its[0].compareToIgnoreCase(it[0]);
    }
}
