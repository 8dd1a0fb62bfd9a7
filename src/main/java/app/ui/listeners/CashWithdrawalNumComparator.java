/*
 * Compares two withdrawal status rows for sorting, using only the numeric tail of each request
 * number.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.api.parser.gson.CashWithdrawalListingObject;
import com.briletia.msebroker.activities.fragment.CashWithdrawStatusListingFragment;

import java.util.Comparator;

// Orders withdrawals by the last five digits of the request number, highest first.
public class CashWithdrawalNumComparator implements Comparator{

    public CashWithdrawalNumComparator(CashWithdrawStatusListingFragment CashWithdrawStatusListingFragment){
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        CashWithdrawalListingObject.WithDrawalStatusInfo left = (CashWithdrawalListingObject.WithDrawalStatusInfo) lhs;
        CashWithdrawalListingObject.WithDrawalStatusInfo right = (CashWithdrawalListingObject.WithDrawalStatusInfo) rhs;
        // Every requestNum must have at least five characters and end in five digits, or substring
        // or parseInt throws; for example "WD0012345" yields 12345.
        int leftNum = Integer.parseInt(left.requestNum.substring(left.requestNum.length() - 5, left.requestNum.length()));
        int rightNum = Integer.valueOf(Integer.parseInt(right.requestNum.substring(right.requestNum.length() - 5, right.requestNum.length())));

        // The comparison is reversed: with left 12345 and right 12400 the result is positive, so
        // the row with 12400 sorts first.
        return Integer.valueOf(rightNum).compareTo(leftNum);
    }

}
