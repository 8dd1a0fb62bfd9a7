/*
 * Orders StockInfo objects by stock name without regard to case; an element of another type, or a
 * null name, throws.
 */
package app.ui.listeners;

import app.request.model.StockInfo;

import com.briletia.msebroker.activities.fragment.SearchFragment;

import java.util.Comparator;

public class StockNameComparator implements Comparator{

    public int compare(Object obj1, Object obj2)
    {
        StockInfo stock1 = (StockInfo)obj1;
        StockInfo stock2 = (StockInfo)obj2;
        return stock1.stockName.compareToIgnoreCase(stock2.stockName);
    }

    public StockNameComparator(SearchFragment fragment)
    {
    }

}
