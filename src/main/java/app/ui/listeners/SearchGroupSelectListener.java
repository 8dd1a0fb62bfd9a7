/*
 * Handles the favourite group picked for the symbols selected in the search fragment. The id "-1"
 * opens a dialog for naming a new group, whose add action creates the group with SearchCallback2
 * handling the reply. Any other id adds all selected symbols to that group in one request handled
 * by SearchFavouriteCallback.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.RadioListDialog;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.SearchFragment;

import java.util.Iterator;

public class SearchGroupSelectListener
    implements RadioListDialog.RadioSelectListener
{

    public final SearchFragment fragment;

    @Override
    public void onItemSelected(String values[])
    {
        // values[1] is the group id, with "-1" marking the new-group entry; values[0] is handed to
        // SearchFavouriteCallback.
        boolean newGroup = values[1].equals("-1");
        String symbols;
        int i;
        String symbol;
        if (newGroup)
        {
            // Kept in progressDialog3 so the add action can show its loading view; rename and
            // remove do nothing here.
            fragment.progressDialog3 = new GroupNameDialog(fragment.activity, 1001, "", "");
            fragment.progressDialog3.title = fragment.getString(R.string.add_new_fav_group);
            fragment.progressDialog3.listener = new GroupNameDialog.GroupActionListener() {
                @Override
                public void onAddGroup(String s) {
                    if (fragment.progressDialog3 != null) {
                        fragment.progressDialog3.setLoadingVisible(View.VISIBLE);
                    }
                    TradingApi.TradingCallback callback = new SearchCallback2(fragment);
                    TradingApi api = new TradingApi(fragment.activity, 1);
                    api.createFavGroup(callback, s);
                }

                @Override
                public void onRenameGroup(String s, String s2) {

                }

                @Override
                public void onRemoveGroup(String s, String s2) {

                }
            };
            fragment.progressDialog3.getWindow().setSoftInputMode(4);
            fragment.progressDialog3.show();
        } else
        {
            String stockCode = values[0];
            String gID = values[1];
            symbols = "";
            i = 0;
            // Joins the symbols with commas in iteration order, so A, B, C become "A,B,C"; an
            // empty set gives "" and the request is still sent.
            for (Iterator iterator = fragment.selectedSymbols.iterator(); iterator.hasNext();)
            {
                symbol = (String)iterator.next();
                if (i == 0)
                {
                    symbols = symbol;
                } else
                {
                    symbols = symbols + "," + symbol;
                }
                i++;
            }

            if (fragment.groupDialog != null)
                fragment.groupDialog.setLoadingVisible(View.VISIBLE);

            TradingApi.TradingCallback callback = new SearchFavouriteCallback(fragment, stockCode);
            TradingApi api = new TradingApi(fragment.activity, 1);
            // Passes "a" where the delete flow in DeleteConfirmListener passes "d".
            api.updateFavStock(callback, gID, symbols, "a");
        }
    }

    public SearchGroupSelectListener(SearchFragment fragment1)
    {
        super();
        fragment = fragment1;
    }

}
