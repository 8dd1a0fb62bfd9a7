/*
 * Deletes a stock from the current favourite group once the user confirms. It reaches the list
 * fragment through the FavoriteOptionListener chain that recorded the pressed row's position.
 */
package app.ui.listeners;

import app.net.TradingApi;
import app.ui.dialog.ConfirmationDialog;

import java.util.Map;

public class DeleteConfirmListener
        implements ConfirmationDialog.ConfirmationListener {

    public final FavoriteOptionListener optionListener;

    public void onCancel()
    {
    }

    public void onConfirm()
    {
        // Skips the request when the recorded position is no longer inside the list; the dialog
        // still closes.
        if (optionListener.position <= ((optionListener.listener.fragment.adapter.items.size() - 1)))
        {
            Map map = (Map)optionListener.listener.fragment.adapter.items.get(optionListener.position);
            TradingApi.TradingCallback callback = new FavoriteDeleteCallback(optionListener.listener.fragment);
            TradingApi api = new TradingApi(optionListener.listener.fragment.activity, 1);
            String stkCode = (String)map.get("2");
            String groupId = (String)((Map)optionListener.listener.fragment.group).get("ID");
            // Passes "d" where the add flow in SearchGroupSelectListener passes "a".
            api.updateFavStock(callback, groupId, stkCode, "d");
        }
        optionListener.listener.fragment.confirmationDialog.dismiss();
    }

    public DeleteConfirmListener(FavoriteOptionListener optionListener1)
    {
        super();
        optionListener = optionListener1;
    }

}
