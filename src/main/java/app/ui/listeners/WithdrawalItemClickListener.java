/*
 * Opens the details of a tapped withdrawal row. It reads the entry at that position from the
 * fragment's static withDrawalStatusInfoList, copies it under WITHDRAWALSTATUSINFO into the
 * arguments of a new CashWithdrawalStatusInfoFragment, and shows that fragment.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.briletia.msebroker.activities.fragment.CashWithdrawStatusListingFragment;
import com.briletia.msebroker.activities.fragment.CashWithdrawalStatusInfoFragment;

public class WithdrawalItemClickListener  implements AdapterView.OnItemClickListener {
    public final CashWithdrawStatusListingFragment fragment;

    public WithdrawalItemClickListener(CashWithdrawStatusListingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Bundle b = new Bundle();
        // position indexes the static list directly, so the list has to follow the adapter's row
        // order.
        b.putSerializable("WITHDRAWALSTATUSINFO",
                CashWithdrawStatusListingFragment.withDrawalStatusInfoList.get(position));
        Fragment newFragment = new CashWithdrawalStatusInfoFragment();
        Bundle touchMoreBundle = new Bundle();
        // A null entry is not copied, and the info fragment then receives empty arguments.
        if (b.get("WITHDRAWALSTATUSINFO") != null) {
            touchMoreBundle.putSerializable("WITHDRAWALSTATUSINFO", b
                    .getSerializable("WITHDRAWALSTATUSINFO"));
        }
        newFragment.setArguments(touchMoreBundle);
        fragment.activity.showFragment(newFragment, -1, false);
    }

}
