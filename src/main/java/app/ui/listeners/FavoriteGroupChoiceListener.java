/*
 * Handles a choice in the favourite group picker for one stock. A choice whose id is "-1" opens a
 * GroupNameDialog for a new group; confirming a name sends createFavGroup with a
 * FavoriteGroupAddListener that carries the stock and the id of the group currently shown. Any
 * other choice sends a move request that takes the stock from the fragment's current group into
 * the chosen one, and FavoriteMoveCallback is given the target group's name.
 */
package app.ui.listeners;

import android.view.View;
import android.view.WindowManager;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.FavoriteListFragment;

import app.net.TradingApi;
import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.RadioListDialog;
import app.util.StringUtils;

import java.util.HashMap;

public class FavoriteGroupChoiceListener implements RadioListDialog.RadioSelectListener {
    public final FavoriteListFragment fragment;

    public final String stock;

    public FavoriteGroupChoiceListener(FavoriteListFragment fragment, String stock) {
        this.fragment = fragment;
        this.stock = stock;
    }

    /**
     * Each item is read as a name at index 0 and an id at index 1.
     */
    @Override
    public void onItemSelected(String[] item) {
        if (item[1].equals("-1")) {//add new group
            fragment.groupNameDialog = new GroupNameDialog(fragment.activity, 1001, "", "");
            fragment.groupNameDialog.title = fragment.getString(R.string.add_new_fav_group);
            fragment.groupNameDialog.listener = new GroupNameDialog.GroupActionListener() {
                @Override
                public void onAddGroup(String name) {
                    // The picker closes first. The source group id is read from the fragment's
                    // current group when the name is confirmed, not when the dialog opened.
                    fragment.groupDialog.dismiss();
                    String groupId = fragment.group.get("ID");
                    if (fragment.groupNameDialog != null) {
                        fragment.groupNameDialog.setLoadingVisible(View.VISIBLE);
                    }
                    new TradingApi(fragment.activity, 1)
                            .createFavGroup(new FavoriteGroupAddListener(fragment, stock, groupId), name);
                }

                @Override
                public void onRenameGroup(String groupId, String name) {

                }

                @Override
                public void onRemoveGroup(String groupId, String groupName) {

                }
            };
            // The soft input mode asks for the keyboard to show as soon as the name dialog opens.
            fragment.groupNameDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            fragment.groupNameDialog.show();

        } else {
            FavoriteListFragment fragment = this.fragment;

            // The source group id and name come from the fragment's current group map; the target
            // comes from the picked item.
            String groupId1 = fragment.group.get("ID");
            String groupName1 = fragment.group.get("Name");
            String groupId2 = item[1];
            String groupName2 = item[0];
            String stock = this.stock;

            TradingApi api = new TradingApi(fragment.activity, 1);
            api.callback = new FavoriteMoveCallback(fragment, groupName2);
            // mapOf seeds the first two pairs and the rest are added after it, so the request
            // carries five parameters.
            HashMap<String, String> params = StringUtils.mapOf("groupID1", groupId1, "groupName1", groupName1);
            params.put("groupID2", groupId2);
            params.put("groupName2", groupName2);
            params.put("stock", stock);
            api.enqueue(api.service.requestMoveFavStock(params));
        }
    }
}
