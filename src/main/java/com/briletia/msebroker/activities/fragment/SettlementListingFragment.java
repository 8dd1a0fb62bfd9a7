/*
 * Lists settlements for the account selected in the activity. loadSettlements empties the shared
 * static list, posts the account's client and branch codes through TradingApi, and on a normal
 * reply parses the JSON into SettlementListObject and appends its items to the list. onCreateView
 * builds the filter dialog, attaches the adapter and a footer, hands this fragment to each click
 * listener and starts the first load. The list is reloaded whenever the fragment is shown again
 * after being hidden.
 */
package com.briletia.msebroker.activities.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.TradingApi;
import app.session.ResponseParser;
import client.mobile.app.main.util.JsonHelper;
import app.ui.adapter.SettlementAdapter;
import app.ui.dialog.OptionListDialog;
import app.ui.listeners.PaymentClickListener;
import app.ui.listeners.SettlementFilterCallback;
import app.ui.listeners.SettlementListingListener;
import app.ui.listeners.ShowDialogClickListener;
import app.ui.listeners.ToggleListClickListener;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.SettlementInfoItem;
import com.briletia.msebroker.activities.api.parser.gson.SettlementListObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettlementListingFragment extends BaseFragment {
    /**
     * Static, so every instance and the adapter share one list that outlives the fragment's view.
     */
    public static ArrayList<SettlementInfoItem> settlementItems = new ArrayList();
    public ListView listView;
    public TextView typeHeaderText;
    public Button makePaymentButton;
    public SettlementAdapter adapter;
    public RelativeLayout noteLayout;
    public RelativeLayout typeHeaderLayout;
    public LinearLayout footerLayout;
    public TextView noteDetailHeadText;
    /**
     * Each row is {label, filter code, flag}; only ALL starts with "1", so it is the selection on
     * first display.
     */
    public ArrayList<String[]> filterOptions;
    public OptionListDialog filterDialog;
    public boolean loaded = false;
    /**
     * Starts as "ALL", the same code as the first filter row.
     */
    public String selectedFilter = "ALL";
    
    public void loadSettlements() {
        // The list is cleared before each request so a reload does not append duplicates. The
        // notify call empties the visible rows while the request is pending. adapter is already
        // set because onCreateView creates it before the first load.
        if ((settlementItems != null) && (settlementItems.size() > 0)) {
            settlementItems.clear();
            adapter.notifyDataSetChanged();
        }
        
        TradingApi settlementApi = new TradingApi(activity, 1);
        // Both codes come from the activity's currently selected account at the moment of the
        // call.
        String clientCode = activity.getSelectedAccount().clientCode;
        String branchCode = activity.getSelectedAccount().branchCode;
        
        settlementApi.callback = new TradingApi.TradingCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty reply is ignored and leaves the list empty. A reply containing
                // "SESSEXPD" goes to the session expiry path and is never parsed as settlements.
                if (!response.equals("")) {
                    if (response.contains("SESSEXPD")) {
                        ResponseParser.getInstance(activity)
                        .parseSessionExpiry(response);
                        activity.showSessionExpired();
                    } else {
                        SettlementListObject object = (SettlementListObject) JsonHelper.getParser().fromJson(response, SettlementListObject.class);
                        List<SettlementInfoItem> items = object.settlementInfoItemList;
                        // A reply without a settlement list adds nothing. Otherwise the adapter is
                        // pointed at the same static list, its selection is reset, and it is
                        // redrawn.
                        if (items != null) {
                            settlementItems.addAll(items);
                            adapter.items = settlementItems;
                            adapter.resetSelection();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            
            @Override
            public void onServerError(String message) {
                // Server and transport failures both show the same retry message, and the list
                // stays cleared.
                showLoading("Failed, Please try again.");
            }
            
            @Override
            public void onError(Throwable err) {
                showLoading("Failed, Please try again.");
            }
        };
        JSONObject requestObj = new JSONObject();
        // If put throws, the trace is printed and the request is still sent with whatever fields
        // were added.
        try {
            requestObj.put("clientCode", clientCode);
            requestObj.put("branchCode", branchCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is only queued here; the result arrives later through the callback above.
        settlementApi.enqueue(settlementApi.service.requestSettlementInfo(requestObj.toString()));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settlementlist, container, false);
        
        listView = ((ListView)rootView.findViewById(R.id.settlement_list));
        typeHeaderText = ((TextView)rootView.findViewById(R.id.type_header_lay_txt));
        typeHeaderLayout = ((RelativeLayout)rootView.findViewById(R.id.type_header_lay));
        makePaymentButton = ((Button)rootView.findViewById(R.id.make_payment));
        
        // Rebuilt on every view creation, so a new view starts the filter on ALL again.
        filterOptions = new ArrayList();
        filterOptions.add(new String[] { "ALL", "ALL", "1" });
        filterOptions.add(new String[] { "CONTRACTS", "CN", "0" });
        filterOptions.add(new String[] { "CONTRA/SET OFF", "CA", "0" });
        filterOptions.add(new String[] { "DEBIT NOTE", "DR", "0" });
        filterOptions.add(new String[] { "CREDIT NOTE", "CR", "0" });
        filterOptions.add(new String[] { "JOURNAL NO", "JN", "0" });
        filterDialog = new OptionListDialog(3, activity, filterOptions, new SettlementFilterCallback(this));
        filterDialog.title = "Settlement";


        // The adapter is created once per fragment instance and reads the shared static list;
        // each newly inflated list view is given it.
        if (adapter == null) {
            adapter = new SettlementAdapter(activity.getLayoutInflater(), settlementItems, activity);
        }
        listView.setAdapter(adapter);
        
        LayoutInflater inflater2 = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added as a list footer, so the note area scrolls after the
        // last settlement row.
        View footerView = inflater2.inflate(R.layout.settlement_list_footer, null, false);
        listView.addFooterView(footerView);
        
        noteLayout = ((RelativeLayout)footerView.findViewById(R.id.note_lay));
        footerLayout = ((LinearLayout)footerView.findViewById(R.id.footer_lay));
        noteDetailHeadText = ((TextView)footerView.findViewById(R.id.notedetail_head));
        
        makePaymentButton.setOnClickListener(new PaymentClickListener(this));
        
        noteLayout.setOnClickListener(new ToggleListClickListener(this));
        
        typeHeaderLayout.setOnClickListener(new ShowDialogClickListener(this));
        
        // The adapter outlives the view, so its listener is replaced with one bound to this
        // fragment each time.
        adapter.listener = new SettlementListingListener(this);
        
        // Each view creation triggers a fresh load, in addition to the load on becoming visible.
        loadSettlements();
        
        return rootView;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        
        // Reloads only when becoming visible; hiding does not touch the list.
        if (!hidden) {
            loadSettlements();
        }
    }
    
    @Override
    public void onTabSelected(int localeId) {}
}
