/*
 * Lists payment statuses of one type, deposit or settlement, for the account selected in the
 * activity. onCreateView finds the views, builds the two-entry list for the option dialog that
 * opens from the type header, takes the type from the "type" argument and then calls
 * loadStatusList. loadStatusList clears the shared list, shows the header for the current type and
 * posts the client code, branch code and type as a JSON body. The callback fills the list from the
 * part of the reply that matches that type, sorts it with a date comparator and sets a new
 * adapter. The statusType field is the state that the request and its reply are checked against,
 * so a reply for a type that is no longer current is dropped.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.PaymentStatusAdapter;
import app.net.TradingApi;
import app.ui.dialog.OptionListDialog;
import app.ui.listeners.DepositDateComparator;
import app.ui.listeners.PaymentFilterClickListener;
import app.ui.listeners.PaymentStatusItemClickListener;
import app.ui.listeners.PaymentStatusSelectListener;
import app.ui.listeners.SettlementDateComparator;
import app.session.ResponseParser;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.PaymentStatusListObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStatusListingFragment extends BaseFragment {

    public ListView listView;
    public LinearLayout depositHeaderView,settlementHeaderView;
    /**
     * Starts as "DEPOSIT". loadStatusList treats every other value, not just "SETTLEMENT", as the
     * settlement case.
     */
    public String statusType = "DEPOSIT";
    public TextView typeHeaderText;
    /**
     * A static list, so every instance of this fragment shares it. It is cleared at the start of
     * each load and refilled by the reply callback, and each adapter built there is given this
     * same list object.
     */
    public static ArrayList<Object> paymentItems = new ArrayList<>();
    /**
     * Each entry holds a label followed by two strings, and all of them are passed to
     * OptionListDialog as they stand.
     */
    public ArrayList<String[]> tabs;
    public RelativeLayout typeHeaderLayout;
    public OptionListDialog tabSelector;
    public ProgressBar progressBar;


    /**
     * The type stored under "type" is read back in onCreateView, which copies it into statusType
     * before the first load.
     */
    public static PaymentStatusListingFragment newInstance(String type) {
        PaymentStatusListingFragment fragment = new PaymentStatusListingFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_paymentstatuslist, container, false);

        listView = (ListView) view.findViewById(R.id.paymentstatus_list);
        depositHeaderView = (LinearLayout) view.findViewById(R.id.headerview);
        settlementHeaderView = (LinearLayout) view.findViewById(R.id.settlementheaderview);
        typeHeaderText = (TextView) view.findViewById(R.id.type_header_lay_txt);
        typeHeaderLayout = (RelativeLayout) view.findViewById(R.id.type_header_lay);
        progressBar = (ProgressBar) view.findViewById(R.id.progresLayout);

        tabs = new ArrayList<>();
        tabs.add(new String[]{"Deposit","0","1"});
        tabs.add(new String[]{"Settlement","0","0"});

        // The dialog's choices and the header's clicks reach this fragment through listener
        // objects that each receive it as a constructor argument.
        tabSelector = new OptionListDialog(3, activity, tabs, new PaymentStatusSelectListener(this));
        tabSelector.title = "Payment Status";
        typeHeaderLayout.setOnClickListener(new PaymentFilterClickListener(this));


        listView.setOnItemClickListener(new PaymentStatusItemClickListener(this));

        if (getArguments() != null && getArguments().containsKey("type")) {
            String argStatusType = getArguments().getString("type");
            // When the argument equals the current type, statusType and the header text are left
            // as they are. The header reads "Settlement" only for "SETTLEMENT" and reads "Deposit"
            // for any other value.
            if(!statusType.equals(argStatusType)){
                statusType = argStatusType;
                if(argStatusType.equals("SETTLEMENT")){
                    typeHeaderText.setText("Settlement");
                }else{
                    typeHeaderText.setText("Deposit");
                }

            }
        }

        activity.titleView.setText("Payment Status");
        // The load runs only after the view lookups above, because it sets the visibility of the
        // progress bar and both header views.
        loadStatusList();
        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    public void loadStatusList(){
        progressBar.setVisibility(View.VISIBLE);
        // Emptying the list before the request means that a failed or dropped reply leaves no rows
        // from an earlier load in paymentItems.
        if(paymentItems != null && paymentItems.size() > 0){
            paymentItems.clear();
        }

        // Only the header that matches the type is visible. For example, "SETTLEMENT" hides the
        // deposit header and shows the settlement header.
        if(statusType.equals("DEPOSIT")){
            depositHeaderView.setVisibility(View.VISIBLE);
            settlementHeaderView.setVisibility(View.GONE);

        }else{
            depositHeaderView.setVisibility(View.GONE);
            settlementHeaderView.setVisibility(View.VISIBLE);

        }

        TradingApi tradingApi = new TradingApi(activity, 1);
        String clientCode 	= activity.getSelectedAccount().clientCode;
        String branchCode = activity.getSelectedAccount().branchCode;
        // The type is copied when the request is built, and the callback reads this copy, so the
        // reply is handled by the branch of the type it was requested for.
        final String statusType = this.statusType;


        tradingApi.callback = new TradingApi.TradingCallback() {

            @Override
            public void onSuccess(String result) {
                // If the type changed while this request was in flight, the reply is ignored, and
                // the load started for the newer type handles the progress bar and the list.
                if (!statusType.equals(PaymentStatusListingFragment.this.statusType)) {
                    return;
                }
                progressBar.setVisibility(View.GONE);

                // An empty reply only hides the progress bar, so the list stays cleared and no
                // message is shown.
                if (!result.equals("")) {
                    // the server marks an expired session with this code
                    if (result.contains("SESSEXPD")) {
                        ResponseParser.getInstance(activity).parseSessionExpiry(result);
                        activity.showSessionExpired();
                    } else {
                        PaymentStatusListObject obj = (PaymentStatusListObject) UiHelper.getInstance().parseJson(result, PaymentStatusListObject.class);
                        // A responseFlag of "0" is the only case that fills the list. Any other
                        // flag, including a missing one, shows the server's message or a generic
                        // failure text.
                        if (obj.responseFlag != null && obj.responseFlag.equals("0")) {

                            // Any type other than "DEPOSIT" is handled by the settlement branch.
                            paymentItems.clear();
                            // The local copy of the type is tested here, and it equals the field
                            // because of the check at the top of this method.
                            if(statusType.equals("DEPOSIT")){
                                List<PaymentStatusListObject.DepositInfoItem> depositInfoItemList = obj.depositInfoItemList;
                                if (depositInfoItemList != null) {
                                    paymentItems.addAll(depositInfoItemList);
                                }
                                if (paymentItems != null) {
                                    // The items are sorted in place before an adapter is built, so
                                    // the adapter receives them already in order.
                                    Collections.sort(paymentItems, new DepositDateComparator(PaymentStatusListingFragment.this));
                                }
                                // The deposit branch passes 0 as the adapter's last argument and
                                // the settlement branch passes 1, which matches the header shown
                                // by loadStatusList.
                                PaymentStatusAdapter paymentStatusAdapter = new PaymentStatusAdapter(activity.getLayoutInflater(), paymentItems,activity, 0);
                                listView.setAdapter(paymentStatusAdapter);
                                paymentStatusAdapter.notifyDataSetChanged();


                            }else{

                                if (obj.settlementInfoItemList != null) {
                                    paymentItems.addAll(obj.settlementInfoItemList);
                                }
                                if (paymentItems != null) {
                                    Collections.sort(paymentItems, new SettlementDateComparator(PaymentStatusListingFragment.this));
                                }
                                PaymentStatusAdapter paymentStatusAdapter = new PaymentStatusAdapter(activity.getLayoutInflater(), paymentItems,activity, 1);
                                listView.setAdapter(paymentStatusAdapter);
                                paymentStatusAdapter.notifyDataSetChanged();
                            }

                        } else {
                            if (obj.responseMsg != null) {
                                showLoading(obj.responseMsg);
                            } else {
                                showLoading("Failed, Please try again.");
                            }
                        }
                    }
                }
            }

            @Override
            public void onServerError(String message) {
                // On a server error, paymentItems stays empty and a generic retry message is
                // shown.
                progressBar.setVisibility(View.GONE);
                showLoading("Failed, Please try again.");
            }

            @Override
            public void onError(Throwable t) {
                // A transport or other exception is handled the same way as a server error.
                progressBar.setVisibility(View.GONE);
                showLoading("Failed, Please try again.");
            }
        };

        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("clientCode", clientCode);
            bodyParams.put("branchCode", branchCode);
            // The body carries the same local type that the callback checks, so the request and
            // the handling of its reply agree.
            bodyParams.put("statusType", statusType);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback is assigned before the call is enqueued, so it is in place before any reply
        // can arrive.
        tradingApi.enqueue(tradingApi.service.requestPaymentStatusList(bodyParams.toString()));
    }
}
