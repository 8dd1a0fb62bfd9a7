/*
 * Acts on the option chosen for one favourites row, identified by the position fixed at
 * construction. The button id in values[1] selects the action. Delete opens a confirmation dialog
 * handled by DeleteConfirmListener, which reads this object's position. A submitted input only
 * refreshes the list through the fragment's callback.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.ui.adapter.Refreshable;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.OptionListDialog;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.FavoriteListFragment;

import java.util.Map;

public class FavoriteOptionListener
        implements OptionListDialog.OptionListener
{
    @Override
    public void onItemSelected(int index, String values[])
    {
        // values must be non-null with at least two entries; ids other than "1" and "2" are
        // ignored.
        String buttonId = values[1];
        if (buttonId.equals("1"))
        {
            Map row = (Map)listener.fragment.adapter.items.get(position);
            FavoriteListFragment fragment = listener.fragment;
            String stockCode = (String)row.get("2");
            OptionListDialog filterDialog = fragment.optionDialog;
            if (filterDialog != null)
            {
                // Loading is shown on the option dialog that stays open while the group list
                // loads.
                filterDialog.setLoadingVisibility(View.VISIBLE);
            }
            // A move first fetches the group list; FavoriteListFetchCallback receives the stock code to
            // move.
            TradingApi api = new TradingApi(fragment.activity, 1);
            api.callback = new FavoriteListFetchCallback(fragment, stockCode);
            api.enqueue(api.service.requestFavGroupList());
        } else
        if (buttonId.equals("2"))
        {
            listener.fragment.confirmationDialog = new ConfirmationDialog(listener.fragment.activity, new DeleteConfirmListener(this));
            listener.fragment.confirmationDialog.title = listener.fragment.getString(R.string.delete_dialog_header);
            listener.fragment.confirmationDialog.message = listener.fragment.getString(R.string.remove_fav_stock_msg);
            listener.fragment.confirmationDialog.show();
        }
    }

    @Override
    public void onInputSubmitted(String s)
    {
        FavoriteListFragment.FavoriteEventListener callback = listener.fragment.callback;
        if (callback != null)
        {
            ((Refreshable) callback).refresh();
        }
    }


    public final FavoriteListListener listener;

    /**
     * Index into the fragment adapter's items, taken at the long press and not checked again here.
     */
    public final int position;

    public FavoriteOptionListener(FavoriteListListener listener1, int i)
    {
        super();
        listener = listener1;
        position = i;
    }
}
