/*
 * Sorts settlement items by their CreateDate text, newest first, by parsing with a 12-hour AM/PM
 * format in Locale.US. Undated items are handled before any parsing, and text that cannot be
 * parsed falls back to reversed string order. The constructor argument is ignored.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.api.parser.gson.PaymentStatusListObject;
import com.briletia.msebroker.activities.fragment.PaymentStatusListingFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

public class SettlementDateComparator  implements Comparator {
    /**
     * One format instance is shared by all compare calls.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);

    public SettlementDateComparator(PaymentStatusListingFragment context) {

    }

    @Override
    public int compare(Object o1, Object o2) {
        PaymentStatusListObject.SettlementInfoItem newItem = (PaymentStatusListObject.SettlementInfoItem)o1;
        PaymentStatusListObject.SettlementInfoItem oldItem = (PaymentStatusListObject.SettlementInfoItem)o2;
        int dateCompareResult = 0;
        if (newItem.CreateDate == null || oldItem.CreateDate == null) {
            // Items missing a date sort after dated items; two undated items compare equal.
            return newItem.CreateDate == null ? (oldItem.CreateDate == null ? 0 : 1) : -1;
        }
        try {
            // o2's date is compared against o1's, so a later o1 gives a negative value and sorts
            // first.
            dateCompareResult = dateFormat.parse(oldItem.CreateDate)
                    .compareTo(dateFormat.parse(newItem.CreateDate));
        } catch (ParseException e) {
            e.printStackTrace();
            // The fallback compares the raw text in the same reversed order, so both values must
            // be non-null here, as the early return above guarantees.
            dateCompareResult = oldItem.CreateDate.compareTo(newItem.CreateDate);
        }
        return dateCompareResult;
    }
}
