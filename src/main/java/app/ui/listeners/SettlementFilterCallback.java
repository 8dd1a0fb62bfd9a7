/*
 * Applies the settlement type picked in a filter dialog. It puts the option's label in the header
 * and stores its code as selectedFilter. For a code other than ALL it narrows the adapter to items
 * of that contract type. For ALL it calls loadSettlements instead. The filter dialog is dismissed
 * in every case.
 */
package app.ui.listeners;

import app.ui.dialog.OptionListDialog;

import com.briletia.msebroker.activities.api.parser.gson.SettlementInfoItem;
import com.briletia.msebroker.activities.fragment.SettlementListingFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class SettlementFilterCallback implements OptionListDialog.OptionListener {
    public final SettlementListingFragment fragment;

    public SettlementFilterCallback(SettlementListingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInputSubmitted(String input) {
    }

    @Override
    public void onItemSelected(int position, String[] option) {
        // option[0] is the label and option[1] the filter code, so a non-null option needs at
        // least two entries. A null option only closes the dialog.
        if (option != null) {
            this.fragment.typeHeaderText.setText(option[0]);
            this.fragment.selectedFilter = option[1];
            ArrayList<SettlementInfoItem> items = new ArrayList<>();
            if (SettlementListingFragment.settlementItems != null && SettlementListingFragment.settlementItems.size() >= 0) {
                // Filtering reads the static settlementItems and builds a new list, leaving the
                // full list untouched for later filters. Each item's contractType must be
                // non-null.
                if (!this.fragment.selectedFilter.equals("ALL")) {
                    Iterator<SettlementInfoItem> it = SettlementListingFragment.settlementItems.iterator();
                    while (it.hasNext()) {
                        SettlementInfoItem item = it.next();
                        if (item.contractType.equals(this.fragment.selectedFilter)) {
                            items.add(item);
                        }
                    }
                    this.fragment.adapter.items = items;
                    // The selection is reset before the adapter is notified of the narrowed items.
                    this.fragment.adapter.resetSelection();
                    this.fragment.adapter.notifyDataSetChanged();
                } else {
                    this.fragment.loadSettlements();
                }
            }
        }
        this.fragment.filterDialog.dismiss();
    }
}
