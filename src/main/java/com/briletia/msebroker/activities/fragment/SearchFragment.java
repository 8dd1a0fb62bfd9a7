/*
 * Searches stock symbols over the web socket and lets the user add checked results to a favourite
 * group. searchSymbol sends the query and shows the progress view, and onItemClick hands a tapped
 * result to listener. onClick collects the checked codes into selectedSymbols. requestFavGroups
 * then fetches the groups through TradingApi and shows them in a RadioListDialog, whose choice
 * goes to SearchGroupSelectListener.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.TradingApi;
import app.request.WebSocketManager;
import app.search.news.FavGroupManager;
import app.session.ResponseParser;
import app.session2.UiHelper;
import app.ui.adapter.SearchListAdapter;
import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.RadioListDialog;
import app.ui.listeners.SearchGroupSelectListener;

import app.request.model.StockInfo;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public ListView resultList;
    public RelativeLayout progressLayout;
    public SelectionListener listener;
    public SearchListAdapter resultAdapter;
    public List<StockInfo> searchResults;
    public TextView noResultText;

    public RelativeLayout exchangeTab;
    public Button addButton;
    public List<String> selectedSymbols;
    public List<Map<String, String>> favGroups;
    public GroupNameDialog progressDialog3;
    public RadioListDialog groupDialog;
    public FavGroupManager favGroupManager;

    /**
     * The fragment starts with the list, progress view, add button and exchange tab all hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        resultList = (ListView) view.findViewById(R.id.resultList);
        progressLayout = (RelativeLayout) view.findViewById(R.id.searchProgress);
        addButton = (Button) view.findViewById(R.id.addToFavorites);
        addButton.setTypeface(UiHelper.getInstance().getFont(activity,"font/Roboto-Medium.ttf"));
        exchangeTab = (RelativeLayout) view.findViewById(R.id.exchange_tab);
        noResultText = (TextView) view.findViewById(R.id.noResultFound);
        resultList.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        exchangeTab.setVisibility(View.GONE);
        addButton.setOnClickListener(this);
        resultList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onTabSelected(int pos) {

    }

    /**
     * Builds the selected codes from checkedStates: entry i being true adds
     * resultAdapter.stocks.get(i).stockCode. For example, states {true, false, true} pick the
     * codes at positions 0 and 2. With no adapter or nothing checked, the no-stock-selected
     * message is shown instead.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.addToFavorites) {
            if (resultAdapter != null) {
                List<String> symbols;
                if (resultAdapter.checkedStates != null) {
                    symbols = new ArrayList<>();
                    for (int i = 0; i < resultAdapter.checkedStates.size(); i++) {
                        if (resultAdapter.checkedStates.get(i)) {
                            symbols.add(resultAdapter.stocks.get(i).stockCode);
                        }
                    }
                } else {
                    symbols = new ArrayList<>();
                }
                selectedSymbols = symbols;
                if (selectedSymbols != null && selectedSymbols.size() > 0) {
                    // favGroupManager must be set before requestFavGroups, because its success
                    // callback parses the body with it.
                    favGroupManager = FavGroupManager.getInstance();
                    // Fetch Groups from Server to select target group
                    requestFavGroups();
                    return;
                }
            }
            showLoading(getString(R.string.no_stock_selected));
        }
    }

    /**
     * Hides the views only when all four exist, so nothing happens before onCreateView.
     */
    public void hideResults() {
        if (resultList != null && progressLayout != null && addButton != null && exchangeTab != null) {
            resultList.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            exchangeTab.setVisibility(View.GONE);
        }
    }

    /**
     * The symbol is sent trimmed and upper-cased, so " abc " becomes "ABC". It goes inside a JSON
     * message with "mt" set to "1F". This method only sends the request and switches the views to
     * the progress state; it reads no reply.
     */
    public void searchSymbol(String symbol) {
        symbol = symbol.trim().toUpperCase();
        JSONObject mt = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            mt.put("mt", "1F");
            data.put("6016", 3);
            data.put("5760", symbol);
            mt.put("data", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        String input = mt.toString();

        WebSocketManager.getInstance(activity).send(input);

        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        if (resultList != null) {
            resultList.setVisibility(View.GONE);
        }
        if (addButton != null) {
            addButton.setVisibility(View.GONE);
        }
        if (exchangeTab != null) {
            exchangeTab.setVisibility(View.GONE);
        }
    }

    // Fetch Groups from Server to select target group
    public final void requestFavGroups() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        // The callback is assigned before enqueue, so it is in place when the response arrives.
        TradingApi api = new TradingApi(activity, 1);
        api.callback = new TradingApi.TradingCallback() {
            @Override
            public void onServerError(String msg) {
                if (isAdded()) {
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    showLoading(msg);
                }
            }

            @Override
            public void onError(Throwable ex) {
                if (isAdded()) {
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }

                    // A timeout is shown through showLoading; other failures go to the activity's
                    // notice.
                    if ( ex instanceof java.net.SocketTimeoutException ) {
                        showLoading(getString(R.string.connection_timeout));
                    } else {
                        activity.showNotice(getString(R.string.no_network));
                    }
                }
            }

            @Override
            public void onSuccess(final String body) {
                if (isAdded()) {
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }

                    if (!body.trim().equals("")) {
                        //section for session expiry
                        if (body.contains("SESSEXPD")) {
                            ResponseParser parser = ResponseParser.getInstance(activity);
                            parser.parseSessionExpiry(body);
                            activity.showSessionExpired();
                        } else {
                            // THIS SECTION FOR SUCCESS RESPONSE FROM SERVER
                            favGroupManager.parse(body);
                            favGroups = favGroupManager.groups;
                            ArrayList<String[]> groups = new ArrayList<>();

                            // Each group becomes {Name, ID, "0"}. While fewer than ten rows exist,
                            // an add-new row with ID "-1" is appended, so 3 groups give 4 rows and
                            // 10 groups give 10. If parsing leaves no group list, the dialog opens
                            // with no rows.
                            if (favGroups != null) {
                                for (int i = 0; i < favGroups.size(); i++) {
                                    Map<String, String> group = favGroups.get(i);
                                    groups.add(new String[]{group.get("Name"), group.get("ID"), "0"});

                                }

                                if (groups.size() < 10) {
                                    groups.add(new String[]{getString(R.string.add_new_fav_group), "-1", "0"});
                                }
                            }
                            // Select Group Dialog
                            if (groupDialog != null && groupDialog.isShowing()) {
                                groupDialog.dismiss();
                            }
                            groupDialog = new RadioListDialog(activity, groups, new SearchGroupSelectListener(SearchFragment.this));
                            groupDialog.show();
                        }
                    }
                }
            }
        };
        api.enqueue(api.service.requestFavGroupList());

    }

    /**
     * Drops the result and group references and dismisses any dialog still showing, so none
     * outlives the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchResults = null;
        resultAdapter = null;
        favGroups = null;
        resultList.setAdapter(null);
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
        }
        if (groupDialog != null && groupDialog.isShowing()) {
            groupDialog.dismiss();
        }
    }

    /**
     * Receives the tapped result from onItemClick.
     */
    public interface SelectionListener {
        void onStockSelected(StockInfo stockInfo);
    }

    /**
     * position indexes searchResults directly, so searchResults must hold the rows the list shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StockInfo stockInfo = searchResults.get(position);
        if (listener != null) {
            listener.onStockSelected(stockInfo);
        }
    }
}
