/*
 * Shows the selected account's cash withdrawal requests in a list backed by a static list that the
 * adapter is built from. Each view creation binds the adapter and a row click listener, then calls
 * loadWithdrawStatusList. That method empties the list, posts the client and branch codes, and on
 * a successful reply refills and re-sorts the list before notifying the adapter. Session-expiry
 * replies and failures go to the activity or to showLoading and leave the list empty.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.ui.adapter.CashWithdrawalAdapter;
import app.net.TradingApi;
import app.ui.listeners.CashWithdrawalDateComparator;
import app.ui.listeners.CashWithdrawalNumComparator;
import app.ui.listeners.WithdrawalItemClickListener;
import app.session.ResponseParser;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.CashWithdrawalListingObject;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CashWithdrawStatusListingFragment extends BaseFragment {
    public ListView mListView;
    public ProgressBar progressBar;
    /**
     * Static, so every instance of this fragment and every recreated view share one list. The
     * adapter is built from it, so it is changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    public static ArrayList<CashWithdrawalListingObject.WithDrawalStatusInfo> withDrawalStatusInfoList = new ArrayList<>();
    public CashWithdrawalAdapter mAdapter;
    @Override
    public void onTabSelected(int pos) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cashwithdrawstatuslist, container, false);
        mListView = (ListView) v.findViewById(R.id.cwstatus_list);
        progressBar = (ProgressBar) v.findViewById(R.id.progresLayout);
        // The adapter is kept across view recreation for the same fragment instance and only
        // reattached to the new ListView.
        if(mAdapter == null) {
            mAdapter = new CashWithdrawalAdapter(activity.getLayoutInflater(),
                    withDrawalStatusInfoList, activity);

        }
        mListView.setAdapter(mAdapter);


        mListView.setOnItemClickListener(new WithdrawalItemClickListener(this));


        // Runs on every view creation, so coming back to this screen reloads the list from the
        // server.
        loadWithdrawStatusList();

        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void loadWithdrawStatusList() {



        // Clearing first stops entries from an earlier load being duplicated when the new reply is
        // appended. The adapter is told at once, so the list shows empty while the request runs.
        if(withDrawalStatusInfoList != null && withDrawalStatusInfoList.size()> 0 ) {
            withDrawalStatusInfoList.clear();
            mAdapter.notifyDataSetChanged();
        }
        final TradingApi tradingApi = new TradingApi(activity, 1);

        String clientCode = activity.getSelectedAccount().clientCode;
        String brokerCode = activity.getSelectedAccount().branchCode;

        tradingApi.callback = new TradingApi.TradingCallback() {
            @Override
            public void onSuccess(String response) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                // An empty reply only hides the progress bar and leaves the list empty.
                if(!response.equals("")){
                    // A reply containing SESSEXPD anywhere is treated as an expired session and is
                    // not parsed as JSON.
                    if(response.contains("SESSEXPD")){
                        ResponseParser.getInstance(activity).parseSessionExpiry(response);
                        activity.showSessionExpired();
                    }else {
                        CashWithdrawalListingObject responseObj = (CashWithdrawalListingObject) UiHelper.getInstance()
                                .parseJson(response, CashWithdrawalListingObject.class);

                        // Only the flag "0" counts as success. A null or any other flag shows the
                        // server's message, or a generic one when that message is null.
                        if (responseObj.responseFlag != null && responseObj.responseFlag.equals("0")) {
                            if (responseObj.withDrawalStatusInfoList != null) {
                                withDrawalStatusInfoList.addAll(responseObj.withDrawalStatusInfoList);
                                // sort by request number first, then by date
                                if (withDrawalStatusInfoList != null) {
                                    // Collections.sort is stable, so the later date sort decides
                                    // the final order and the number sort only breaks ties. For
                                    // example, two requests on the same date stay in
                                    // request-number order.
                                    Collections.sort(withDrawalStatusInfoList,
                                            new CashWithdrawalNumComparator(CashWithdrawStatusListingFragment.this));
                                }
                                if (withDrawalStatusInfoList != null) {
                                    Collections.sort(withDrawalStatusInfoList,
                                            new CashWithdrawalDateComparator(CashWithdrawStatusListingFragment.this));
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (responseObj.responseMsg != null)
                                showLoading(responseObj.responseMsg);
                            else
                                showLoading("Failed, Please try again.");
                        }
                    }
                }

            }


            @Override
            public void onServerError(String errorResponse) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                showLoading("Failed, Please try again.");
            }

            @Override
            public void onError(Throwable throwable) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                showLoading("Failed, Please try again.");
            }
        };

        // The body is a JSON string holding clientCode and branchCode. If a field cannot be added,
        // the error is only logged and the request is still sent.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("clientCode", clientCode);
            jsonObject.put("branchCode", brokerCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<String> request = tradingApi.service.requestWithdrawalStatusInfo(jsonObject.toString());

        tradingApi.enqueue(request);

    }

}
