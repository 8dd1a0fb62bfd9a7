/*
 * Opens the withdrawal screen that matches the tapped row's label, creating a new fragment on
 * every tap. "Cash Withdrawal" opens the withdrawal form, and "Cash Withdrawal Status" opens the
 * status list.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.briletia.msebroker.activities.fragment.BaseFragment;
import com.briletia.msebroker.activities.fragment.CashWithdrawStatusListingFragment;
import com.briletia.msebroker.activities.fragment.CashWithdrawalFragment;
import com.briletia.msebroker.activities.fragment.WithdrawalFragment;

public class WithdrawalItemClickListener2 implements AdapterView.OnItemClickListener {
	public final WithdrawalFragment fragment;

	public WithdrawalItemClickListener2(WithdrawalFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseFragment frag;
		// Labels must match exactly, including case; position indexes the fragment's items list.
		if (fragment.items.get(position).equals("Cash Withdrawal")) {
			frag = new CashWithdrawalFragment();
		} else if (fragment.items.get(position).equals("Cash Withdrawal Status")) {
			frag = new CashWithdrawStatusListingFragment();
		} else {
			// Any other label leaves the screen unchanged.
			return;
		}
		fragment.activity.showFragment(frag, -1, false);
	}
}
