/*
 * Shows a fixed two-entry list of withdrawal options and routes item taps to
 * WithdrawalItemClickListener2. Nothing is loaded, so the progress bar is hidden as soon as the
 * view is built.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.ui.adapter.TitleListAdapter;
import app.ui.listeners.WithdrawalItemClickListener2;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;

public class WithdrawalFragment extends BaseFragment {
    public TitleListAdapter adapter;
    public ArrayList<String> items = new ArrayList();
    public ListView listView;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = paramLayoutInflater.inflate(R.layout.fragment_payment, paramViewGroup, false);
        this.listView = ((ListView) view.findViewById(R.id.payment));
        this.progressBar = ((ProgressBar) view.findViewById(R.id.progress_bar));
        this.listView.setOnItemClickListener(new WithdrawalItemClickListener2(this));
        // The items list lives as long as the fragment, not the view, so it is cleared first to
        // keep a recreated view from showing each entry twice.
        this.items.clear();
        this.items.add("Cash Withdrawal");
        this.items.add("Cash Withdrawal Status");
        this.adapter = new TitleListAdapter(this.activity.getLayoutInflater(), this.items, this.activity);
        this.listView.setAdapter(this.adapter);
        this.progressBar.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean paramBoolean) {
        super.onHiddenChanged(paramBoolean);
    }

    @Override
    public void onTabSelected(int paramInt) {
    }
}
