/*
 * Acts on a choice in the group radio list on the portfolio detail screen. The "-1" entry opens a
 * group name dialog, stored in optionDialog, whose add action sends createFavGroup with a
 * PortfoliosGroupAddCallback that later closes that same dialog. Any other entry sends
 * updateFavStock for the fragment's stock id with action "a", handled by
 * PortfoliosAddStockCallback.
 */
package app.ui.listeners;

import app.net.TradingApi;
import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.RadioListDialog;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.PortfoliosDetailFragment;

public class PortfoliosGroupSelectListener implements RadioListDialog.RadioSelectListener {
    public final PortfoliosDetailFragment fragment;

    public PortfoliosGroupSelectListener(PortfoliosDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemSelected(final String[] data) {
        if (data[1].equals("-1")) {
            this.fragment.optionDialog = new GroupNameDialog(this.fragment.activity, 1001, "", "");
            this.fragment.optionDialog.title = this.fragment.getString(R.string.add_new_fav_group);
            this.fragment.optionDialog.listener = new GroupNameDialog.GroupActionListener() {
                public void onAddGroup(final String groupName) {
                    if (PortfoliosGroupSelectListener.this.fragment.optionDialog != null) {
                        // 0 is View.VISIBLE: the dialog shows its loading state while the request
                        // runs.
                        PortfoliosGroupSelectListener.this.fragment.optionDialog.setLoadingVisible(0);
                    }
                    new TradingApi(PortfoliosGroupSelectListener.this.fragment.activity, 1).createFavGroup(new PortfoliosGroupAddCallback(PortfoliosGroupSelectListener.this.fragment), groupName);
                }

                public void onRemoveGroup(final String first, final String second) {
                }

                public void onRenameGroup(final String first, final String second) {
                }
            };
            // Soft input mode 4 asks for the keyboard when the dialog is shown, ready for the
            // group name.
            this.fragment.optionDialog.getWindow().setSoftInputMode(4);
            this.fragment.optionDialog.show();
        } else {
            final String locTag = data[1];
            // Without stockInfo nothing is sent and no loading state is shown.
            if (PortfoliosGroupSelectListener.this.fragment.stockInfo != null) {
                if (PortfoliosGroupSelectListener.this.fragment.favGroupDialog != null) {
                    PortfoliosGroupSelectListener.this.fragment.favGroupDialog.setLoadingVisible(0);
                }
                new TradingApi(PortfoliosGroupSelectListener.this.fragment.activity, 1).updateFavStock(new PortfoliosAddStockCallback(PortfoliosGroupSelectListener.this.fragment), locTag, PortfoliosGroupSelectListener.this.fragment.stockInfo.stockId, "a");
            }
        }
    }
}
