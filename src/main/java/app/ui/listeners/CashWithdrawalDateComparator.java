/*
 * Sorts cash withdrawal status rows by parsing each row's requestDate text as a date and comparing
 * the two dates in reverse.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.api.parser.gson.CashWithdrawalListingObject;
import com.briletia.msebroker.activities.fragment.CashWithdrawStatusListingFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

// Orders withdrawals newest request date first; falls back to plain string order when a date can't be parsed.
public class CashWithdrawalDateComparator implements Comparator{
    /**
     * The pattern reads eight digits: two for the day, two for the month, then four for the year.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");

    public CashWithdrawalDateComparator(CashWithdrawStatusListingFragment CashWithdrawStatusListingFragment){
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        CashWithdrawalListingObject.WithDrawalStatusInfo left = (CashWithdrawalListingObject.WithDrawalStatusInfo) lhs;
        CashWithdrawalListingObject.WithDrawalStatusInfo right = (CashWithdrawalListingObject.WithDrawalStatusInfo) rhs;
        try {
            // Comparing right to left instead of left to right reverses the natural order, so
            // later dates sort ahead of earlier ones.
            return dateFormat.parse(right.requestDate).compareTo(dateFormat.parse(left.requestDate));
        } catch (ParseException e) {
            e.printStackTrace();
            // The raw strings are compared in the same reversed direction.
            return right.requestDate.compareTo(left.requestDate);
        }
    }
}
