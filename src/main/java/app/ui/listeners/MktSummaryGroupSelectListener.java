/*
 * Acts on a choice in the group radio list of the market summary detail screen. The "-1" entry
 * opens a group name dialog whose add action sends createFavGroup with MktSummaryAddGroupCallback.
 * Any other entry puts the radio dialog into its loading state and sends updateFavStock with
 * MktSummaryAddStockCallback.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.RadioListDialog;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.MktSummaryDetailListingFragment;

public class MktSummaryGroupSelectListener implements RadioListDialog.RadioSelectListener {
    public final MktSummaryDetailListingFragment fragment;

    public MktSummaryGroupSelectListener(MktSummaryDetailListingFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemSelected(final String[] data) {
        if (data[1].equals("-1")) {
            // Mode 1001 with empty id and name matches the new-group setup on the favourites tab;
            // only the add action is wired, and rename and remove do nothing.
            fragment.waitDialog = new GroupNameDialog(fragment.activity, 1001, "", "");
            fragment.waitDialog.title = fragment.getString(R.string.add_new_fav_group);
            fragment.waitDialog.listener = new GroupNameDialog.GroupActionListener() {
                public void onAddGroup(final String groupName) {
                    fragment.waitDialog.setLoadingVisible(View.VISIBLE);
                    new TradingApi(fragment.activity, 1)
                            .createFavGroup(new MktSummaryAddGroupCallback(fragment), groupName);
                }

                public void onRemoveGroup(final String first, final String second) {
                }

                public void onRenameGroup(final String first, final String second) {
                }
            };
            fragment.waitDialog.show();
        } else {
            final String locTag = data[1];
            fragment.confirmDialog.setLoadingVisible(View.VISIBLE);
            // data[1] is the group id from the chosen radio row, and "a" is passed through
            // unchanged as the action argument.
            new TradingApi(fragment.activity, 1)
                    .updateFavStock(new MktSummaryAddStockCallback(fragment), locTag, fragment.favGroupName, "a");
        }
    }
}
