/*
 * Shows a list of payment menu titles, choosing the set of items and the screen title from an
 * integer mode passed in the fragment arguments. newInstance copies the mode, and any settlement
 * items, into a new Bundle. onCreateView reads them back, fills menuItems and binds a
 * TitleListAdapter over that same list. Taps go to PaymentItemClickListener with this fragment.
 * onHiddenChanged refreshes the list and sets the inherited activity's title whenever the fragment
 * becomes visible again.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.ui.adapter.TitleListAdapter;
import app.ui.listeners.PaymentItemClickListener;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.SettlementInfoItem;

import java.util.ArrayList;

public class PaymentFragment extends BaseFragment {
	
	/**
	 * Held by the adapter; it is refilled in place, so changes show after notifyDataSetChanged.
	 */
	public ArrayList<String> menuItems = new ArrayList<String>();
	
	public ListView paymentList;
	public TitleListAdapter paymentAdapter;
	public ProgressBar progressBar;
	public ArrayList<SettlementInfoItem> settlementData;
	public int paymentSettlementMode = 999;
	public int depositMode = 988;
	/**
	 * Mode 1, or any value other than 999, takes the Deposit/Settlement/Payment Status menu in
	 * onCreateView, 988 included.
	 */
	public int mode = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View view = inflater.inflate(R.layout.fragment_payment, container, false);
		// Without arguments, mode stays 1 and settlementData stays null.
		if(getArguments() != null){
			if(getArguments().containsKey("MODE")){
				mode = getArguments().getInt("MODE");
			}
			if(getArguments().containsKey("SETTLEMENT_DATA")){
				settlementData = getArguments().getParcelableArrayList("SETTLEMENT_DATA");
			}
		}
		
		paymentList = (ListView) view.findViewById(R.id.payment);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);


		
		paymentList.setOnItemClickListener(new PaymentItemClickListener(this));
		
		
		// Cleared because onCreateView can run again on the same instance, which would otherwise
		// repeat items.
		menuItems.clear();
		if(mode == paymentSettlementMode){
			//add menu
			menuItems.add("Offline Settlement");
			menuItems.add("Online FPX Settlement");
			activity.titleView.setText("Make Payment");
		}else{
			addMenuItems();
		}
		
		
		paymentAdapter = new TitleListAdapter(activity.getLayoutInflater(), menuItems, activity);
		paymentList.setAdapter(paymentAdapter);
		progressBar.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden == false){
			
			if(mode == paymentSettlementMode){
				if(paymentAdapter != null){
					paymentAdapter.notifyDataSetChanged();
				}
				activity.titleView.setText("Make Payment");
			}else if(mode == depositMode){
				if(paymentAdapter != null){
					paymentAdapter.notifyDataSetChanged();
				}
				activity.titleView.setText("Deposit");
			}else{
				// Only the default mode rebuilds its items here; the 999 and 988 modes keep
				// whatever list they already have.
				menuItems.clear();
				addMenuItems();
				if(paymentAdapter != null){
					paymentAdapter.notifyDataSetChanged();
				}
				activity.titleView.setText("Payment");
			}

		}
	}

	
	
	public static PaymentFragment newInstance(Bundle args, int mode){
		
		PaymentFragment  frag = new PaymentFragment();
		
		// A null args skips setArguments, so mode is lost: newInstance(null, 999) yields mode 1
		// and the three-item menu.
		if(args == null){
			return frag;
		}
		
		Bundle arguments = new Bundle();
		arguments.putInt("MODE", mode);
		ArrayList<SettlementInfoItem> tempData = args.<SettlementInfoItem>getParcelableArrayList("SETTLEMENT_DATA");
		if(tempData != null){
			arguments.putParcelableArrayList("SETTLEMENT_DATA", args.getParcelableArrayList("SETTLEMENT_DATA"));
		}
		
		frag.setArguments(arguments);
		return frag;
	}
	

	@Override
	public void onTabSelected(int position) {
	}
	
	/**
	 * Appends without clearing; each caller clears menuItems first.
	 */
	public void addMenuItems()
	{
		menuItems.add("Deposit");
		menuItems.add("Settlement");
		menuItems.add("Payment Status");	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
}
