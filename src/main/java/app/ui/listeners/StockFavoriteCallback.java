/*
 * Handles a choice in a favourite group list for the current stock. The entry whose id is "-1"
 * opens a dialog for naming a new group. Submitting that dialog shows its loading state and asks
 * TradingApi to create the group. Any other entry adds the fragment's stock to the chosen group.
 */
package app.ui.listeners;

import app.net.TradingApi;
import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.RadioListDialog;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.StockFragment;

public class StockFavoriteCallback implements RadioListDialog.RadioSelectListener {
    public final StockFragment fragment;

    public StockFavoriteCallback(StockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(String[] item) {
        // item[1] holds the group id, so item must have at least two entries.
        if (item[1].equals("-1")) {
            this.fragment.confirmDialog = new GroupNameDialog(this.fragment.activity, 1001, "", "");
            this.fragment.confirmDialog.title = this.fragment.getString(R.string.add_new_fav_group);
            this.fragment.confirmDialog.listener = new GroupNameDialog.GroupActionListener() {
                @Override
                public void onAddGroup(String groupName) {
                    StockFragment sf = StockFavoriteCallback.this.fragment;
                    if (sf.confirmDialog != null) {
                        sf.confirmDialog.setLoadingVisible(0);
                    }
                    // The reply to group creation goes to a StockFavouriteCallback rather than to
                    // this class. Renaming and removing do nothing in this dialog.
                    new TradingApi(sf.activity, 1).createFavGroup(new StockFavouriteCallback(sf), groupName);
                }

                @Override
                public void onRenameGroup(String groupID, String groupName) {
                }

                @Override
                public void onRemoveGroup(String groupID, String groupName) {
                }
            };
            this.fragment.confirmDialog.getWindow().setSoftInputMode(4);
            this.fragment.confirmDialog.show();
            return;
        }
        StockFragment sf = this.fragment;
        String groupId = item[1];
        // Without stockInfo, picking an existing group does nothing.
        if (sf.stockInfo != null) {
            new TradingApi(sf.activity, 1).updateFavStock(new StockAddFavouriteCallback(sf), groupId, sf.stockInfo.stockCode, "a");
        }
    }
}
