/*
 * Connects a SettlementListingFragment to the adapter as its SettlementListener. It only stores
 * the fragment and adds no behaviour of its own.
 */
package app.ui.listeners;

import app.ui.adapter.SettlementAdapter;

import com.briletia.msebroker.activities.fragment.SettlementListingFragment;

public class SettlementListingListener implements SettlementAdapter.SettlementListener {
    public final SettlementListingFragment fragment;

    public SettlementListingListener(SettlementListingFragment fragment) {
        this.fragment = fragment;
    }
}
