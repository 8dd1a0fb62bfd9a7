/*
 * Shows the settlement listing's filter dialog on each click; filterDialog must already be set on
 * the fragment before the first click.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.SettlementListingFragment;

public class ShowDialogClickListener implements View.OnClickListener {

	public final SettlementListingFragment fragment;

	public ShowDialogClickListener(SettlementListingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.filterDialog.show();
	}
}
