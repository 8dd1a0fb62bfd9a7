/*
 * Carries out the add, rename and remove actions for favourite groups. Each action dismisses the
 * group dialog, shows the progress bar and sends a TradingApi request whose reply goes to a
 * callback. Add uses createFavGroup. Rename and remove send requestManageFavGroup with the action
 * "e" or "d" plus the id and name. Remove first asks for confirmation and sends the request only
 * from onConfirm.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.GroupNameDialog;
import app.util.StringUtils;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.FavoriteFragment;

import java.util.HashMap;

public class FavoriteGroupActions implements GroupNameDialog.GroupActionListener {
    public final FavoriteFragment fragment;

    public FavoriteGroupActions(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAddGroup(String groupName) {
        // The flag is cleared only when progressDialog2 exists; otherwise it keeps its current
        // value.
        if (fragment.progressDialog2 != null) {
            fragment.progressDialog2.dismiss();
            fragment.flag = false;
        }
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }
        // A new TradingApi is built for each request, so callbacks from earlier requests are not
        // shared.
        TradingApi api = new TradingApi(fragment.activity, 1);
        api.createFavGroup(new FavoriteGroupAddCallback(fragment), groupName);
    }

    @Override
    public void onRenameGroup(final String groupId, String groupName) {
        if (fragment.progressDialog2 != null) {
            fragment.progressDialog2.dismiss();
            fragment.flag = false;
        }
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }
        TradingApi api = new TradingApi(fragment.activity, 1);
        // The callback is assigned before enqueue so that the reply goes to
        // FavoriteUpdateCallback.
        api.callback = new FavoriteUpdateCallback(fragment);
        // toMap pairs its arguments into entries, giving {action=e, id=groupId}, and name is then
        // added.
        HashMap params = StringUtils.toMap("action", "e", "id", groupId);
        params.put("name", groupName);
        api.enqueue(api.service.requestManageFavGroup(params));
    }

    @Override
    public void onRemoveGroup(final String groupId, final String groupName) {
        // Unlike add and rename, this path does not clear fragment.flag.
        if (fragment.progressDialog2 != null) {
            fragment.progressDialog2.dismiss();
        }
        // The dialog is stored on the fragment so that onConfirm can dismiss it later. Cancelling
        // does nothing.
        fragment.confirmationDialog = new ConfirmationDialog(fragment.activity, new ConfirmationDialog.ConfirmationListener() {
            @Override
            public void onConfirm() {
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
                TradingApi api = new TradingApi(fragment.activity, 1);
                // The delete callback is given groupId so it can act on that group when the reply
                // arrives.
                api.callback = new FavoriteGroupDeleteCallback(fragment, groupId);
                HashMap params = StringUtils.toMap("action", "d", "id", groupId);
                params.put("name", groupName);
                api.enqueue(api.service.requestManageFavGroup(params));
                // confirmationDialog is read when onConfirm runs, so it must still hold this dialog
                // then.
                fragment.confirmationDialog.dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
        // The title and message are set before show, so the dialog opens with them.
        fragment.confirmationDialog.title = groupName;
        fragment.confirmationDialog.message = fragment.getString(R.string.remove_fav_group_msg);
        fragment.confirmationDialog.show();
    }
}
