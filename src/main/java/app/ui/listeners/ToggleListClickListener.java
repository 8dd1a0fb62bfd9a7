/*
 * Toggles the settlement listing's detail heading and footer on each click, with loaded recording
 * the current state; showing them also scrolls the list to its last row.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.SettlementListingFragment;

public class ToggleListClickListener implements View.OnClickListener {

	public final SettlementListingFragment fragment;

	public ToggleListClickListener(SettlementListingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (!fragment.loaded) {
			fragment.loaded = true;

			fragment.noteDetailHeadText.setVisibility(View.VISIBLE);
			fragment.footerLayout.setVisibility(View.VISIBLE);

			// Posted so the selection runs after the list has laid out the newly visible footer;
			// getCount minus one is the last row's position.
			fragment.listView.post(new Runnable() {
				@Override
				public void run() {
					fragment.listView.setSelection(fragment.listView.getCount() - 1);
				}
			});
		} else {
			fragment.loaded = false;

			fragment.noteDetailHeadText.setVisibility(View.GONE);
			fragment.footerLayout.setVisibility(View.GONE);
		}
	}
}
