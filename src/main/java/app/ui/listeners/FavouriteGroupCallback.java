/*
 * Reacts to a choice in the dashboard's favourite-group radio list. The "-1" entry opens a dialog
 * for naming a new group, and the dialog's add action creates that group. Any other entry adds the
 * group ID to the favourite store, then passes the matching group's ID, name and stocks back to
 * the fragment. A repeated choice only shows a message.
 */
package app.ui.listeners;

import android.view.WindowManager;

import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.RadioListDialog;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.DashboardFragment;

import java.util.Map;

public class FavouriteGroupCallback implements RadioListDialog.RadioSelectListener {

    public final DashboardFragment dashboardFragment;

    public FavouriteGroupCallback(DashboardFragment dashboardFragment) {
        this.dashboardFragment = dashboardFragment;
    }

    /**
     * selectedItem holds the display label at index 0 and the group ID at index 1.
     */
    @Override
    public void onItemSelected(String[] selectedItem) {
        // Create New Group
        if (selectedItem[1].equals("-1")) {
            // The dialog is kept in portfolioDialog so that the add-group reply can close it
            // later. Only onAddGroup does anything; rename and remove are empty.
            dashboardFragment.portfolioDialog = new GroupNameDialog(dashboardFragment.activity, 1001, "", "");
            dashboardFragment.portfolioDialog.title = dashboardFragment.getString(R.string.add_new_fav_group);
            dashboardFragment.portfolioDialog.listener = new GroupNameDialog.GroupActionListener() {
                @Override
                public void onAddGroup(String groupName) {
                    DashboardFragment.createFavoriteGroup(dashboardFragment, groupName);
                }

                @Override
                public void onRenameGroup(String groupName, String groupID) {

                }

                @Override
                public void onRemoveGroup(String groupName, String groupID) {

                }
            };
            dashboardFragment.portfolioDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dashboardFragment.portfolioDialog.show();


        } else {

            // The radio list closes before the favourite check, so it also closes for repeated
            // choices.
            if (dashboardFragment.groupDialog != null) {
                dashboardFragment.groupDialog.dismiss();
            }
            // Both the check and the add use the type_favorite string as the key type and the
            // group ID as the value.
            if (dashboardFragment.favoriteStore != null && !dashboardFragment.favoriteStore
                    .hasFavorite(dashboardFragment.getString(R.string.type_favorite), selectedItem[1])) {

                // add favorite if not favorited and add to favorite group
                dashboardFragment.favoriteStore.addFavorite(dashboardFragment.getString(R.string.type_favorite), selectedItem[1]);

                if (dashboardFragment.groups != null) {
                    for (int i = 0; i < dashboardFragment.groups.size(); i++) {
                        Map<String, String> group = dashboardFragment.groups.get(i);
                        // Each group map must hold a non-null "ID". The first match wins, and no
                        // match leaves the groups untouched.
                        if (group.get("ID").equals(selectedItem[1])) {
                            // add to selected group
                            dashboardFragment.addOrUpdateFavoriteGroup(group.get("ID"), group.get("Name"), group.get("Stocks"));
                            break;
                        }
                    }
                }
            } else {
                // Reached when the ID is already stored or when favoriteStore is null. The XXX
                // placeholder is replaced by the label, so a group labelled Tech gives the message
                // with Tech in place of XXX.
                String message = dashboardFragment.getString(R.string.favorite_widget_existed).replace("XXX", selectedItem[0]);
                dashboardFragment.showLoading(message);
            }
        }


    }
}
