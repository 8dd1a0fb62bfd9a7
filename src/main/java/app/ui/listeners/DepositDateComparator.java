/*
 * Sorts deposit items by their CreateDate text, newest first, by parsing both values with a
 * 12-hour AM/PM format. Undated items go last, and text that cannot be parsed falls back to plain
 * string order. The fragment passed to the constructor is ignored.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.api.parser.gson.PaymentStatusListObject;
import com.briletia.msebroker.activities.fragment.PaymentStatusListingFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

public class DepositDateComparator implements Comparator {
    /**
     * One format instance is reused by every compare call. Locale.ENGLISH makes the AM/PM markers
     * parse the same whatever the device locale is.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);

    public DepositDateComparator(PaymentStatusListingFragment context) {

    }

    @Override
    public int compare(Object o1, Object o2) {
        PaymentStatusListObject.DepositInfoItem newItem = (PaymentStatusListObject.DepositInfoItem)o1;
        PaymentStatusListObject.DepositInfoItem oldItem = (PaymentStatusListObject.DepositInfoItem)o2;
        int dateCompareResult = 0;
        try {
            if(newItem.CreateDate != null & oldItem.CreateDate != null) {
                // The parsed dates are compared in reverse order (o2 against o1), so a later o1
                // gives a negative result and sorts first.
                dateCompareResult = dateFormat.parse(oldItem.CreateDate)
                        .compareTo(dateFormat.parse(newItem.CreateDate));
            }
            else
            {
                // Items missing a date sort after dated items; two undated items compare equal.
                dateCompareResult = newItem.CreateDate == null ? (oldItem.CreateDate == null ? 0 : 1) : -1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // The fallback keeps the same reversed order but compares the raw strings character by
            // character.
            dateCompareResult = oldItem.CreateDate.compareTo(newItem.CreateDate);
        }
        return dateCompareResult;
    }
}
