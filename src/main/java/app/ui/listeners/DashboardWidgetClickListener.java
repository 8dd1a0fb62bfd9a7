/*
 * Opens the "add widget" picker when the user taps the entry just after the last favorite group,
 * then adds the widget the user picks. The picker offers three rows: favorites, order status and
 * portfolio. Each row is a string array whose fourth element flags whether that widget type is
 * already recorded in the fragment's favorite store. Picking order status or portfolio either
 * shows an already-exists message, or records the type in the store, adds the entry to the
 * dashboard and asks the fragment to load its data when login data has at least one account.
 * Picking favorites opens the favorite-group dialog.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.session.ResponseParser;
import app.ui.dialog.OptionListDialog;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.DashboardFragment;

import java.util.ArrayList;
import java.util.List;

public class DashboardWidgetClickListener implements AdapterView.OnItemClickListener {
    public final DashboardFragment fragment;
    public DashboardWidgetClickListener(DashboardFragment home) {
        this.fragment = home;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the item after the last favorite group is the "add widget" entry
        if (position == this.fragment.favoriteGroups.size()) {
            // "1" only when the store exists and already holds the orders-view type; a null store
            // counts as not having it, giving "0".
            String hasOrdersView;
            if (this.fragment.favoriteStore == null || !this.fragment.favoriteStore.hasType(this.fragment.getString(R.string.type_vieworders))) {
                hasOrdersView = "0";
            } else {
                hasOrdersView = "1";
            }

            // Same rule for the portfolio type, e.g. a store holding only the orders view yields
            // hasOrdersView "1" and portfolioView "0".
            String portfolioView;
            if (this.fragment.favoriteStore == null || !this.fragment.favoriteStore.hasType(this.fragment.getString(R.string.type_portfolio))) {
                portfolioView = "0";
            } else {
                portfolioView = "1";
            }

            // The flags computed above go into the fourth slot of each row; the favorites row
            // always carries "0".
            List<String[]> options = new ArrayList();
            options.add(new String[]{fragment.getString(R.string.favorites), "", "0", "0"});
            options.add(new String[]{fragment.getString(R.string.order_status), "", "0", hasOrdersView});
            options.add(new String[]{fragment.getString(R.string.portfolio), "", "0", portfolioView});
            // The dialog is kept on the fragment so the selection handler below can dismiss it
            // through the fragment.
            this.fragment.dialog = new OptionListDialog(3, this.fragment.activity, options, new OptionListDialog.OptionListener() {
                @Override
                public void onItemSelected(int pos, String[] values) {
                    // Position 0 (favorites) falls through to the favorite-group dialog at the
                    // end; 1 is order status and 2 is portfolio. Any other position returns at the
                    // return statement below the portfolio block without changing anything.
                    if (pos != 0) {
                        boolean hasData = true;
                        if (pos != 1) {
                            if (pos == 2) {
                                // A null store is treated like an existing portfolio widget, so
                                // addFavorite below is only reached with a non-null store.
                                if (DashboardWidgetClickListener.this.fragment.favoriteStore == null || DashboardWidgetClickListener.this.fragment.favoriteStore.hasType(fragment.getString(R.string.type_portfolio))) {
                                    if (DashboardWidgetClickListener.this.fragment.dialog != null) {
                                        DashboardWidgetClickListener.this.fragment.dialog.dismiss();
                                    }
                                    fragment.showLoading(fragment.getString(R.string.portfolio_widget_existed));
                                    return;
                                }
                                // Order matters: the type is recorded first, so a second pick of
                                // portfolio hits the already-exists branch above.
                                DashboardWidgetClickListener.this.fragment.favoriteStore.addFavorite(fragment.getString(R.string.type_portfolio), "");
                                if (DashboardWidgetClickListener.this.fragment.dialog != null) {
                                    DashboardWidgetClickListener.this.fragment.dialog.dismiss();
                                }
                                fragment.addPortfolioEntry();
                                // Without login data or with an empty account list, the entry is
                                // still added but no data is requested.
                                if (ResponseParser.getInstance(fragment.activity).getLoginData() == null ||
                                        ResponseParser.getInstance(fragment.activity).getLoginData().getAccounts() == null
                                        || ResponseParser.getInstance(fragment.activity)
                                        .getLoginData().getAccounts().size() <= 0) {
                                    hasData = false;
                                }
                                if (hasData) {
                                    fragment.requestPortfolioData();
                                }
                            }
                            return;
                        } else if (DashboardWidgetClickListener.this.fragment.favoriteStore == null || DashboardWidgetClickListener.this.fragment.favoriteStore.hasType(fragment.getString(R.string.type_vieworders))) {
                            if (DashboardWidgetClickListener.this.fragment.dialog != null) {
                                DashboardWidgetClickListener.this.fragment.dialog.dismiss();
                            }
                            fragment.showLoading(fragment.getString(R.string.view_order_widget_existed));
                            return;
                        } else {
                            // Records the type, closes the picker and adds the entry, then fetches
                            // data only if login data has at least one account.
                            DashboardWidgetClickListener.this.fragment.favoriteStore.addFavorite(fragment.getString(R.string.type_vieworders), "");
                            if (DashboardWidgetClickListener.this.fragment.dialog != null) {
                                DashboardWidgetClickListener.this.fragment.dialog.dismiss();
                            }
                            fragment.addOrderStatusEntry();
                            if (ResponseParser.getInstance(fragment.activity).getLoginData() == null ||
                                    ResponseParser.getInstance(fragment.activity)
                                            .getLoginData().getAccounts() == null ||
                                    ResponseParser.getInstance(fragment.activity).getLoginData().getAccounts().size() <= 0) {
                                hasData = false;
                            }
                            if (hasData) {
                                // The order-status widget loads its data through requestIndices.
                                fragment.requestIndices();
                                return;
                            }
                            return;
                        }
                    }
                    if (DashboardWidgetClickListener.this.fragment.dialog != null) {
                        DashboardWidgetClickListener.this.fragment.dialog.dismiss();
                    }
                    // Reached only for position 0; the picker is closed before the favorite-group
                    // dialog opens.
                    DashboardFragment.showFavoriteGroupDialog(fragment);
                }

                @Override
                public void onInputSubmitted(String input) {
                }
            }, true);
            // The title is set after construction and before show() so the shown dialog carries
            // it.
            this.fragment.dialog.title = this.fragment.getString(R.string.add_widget_item);
            this.fragment.dialog.show();
        }
    }

}
