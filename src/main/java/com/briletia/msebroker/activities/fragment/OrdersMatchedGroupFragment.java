/*
 * Shows a list of matched orders and lets the user flip the sort direction by tapping a header.
 * updateOrders copies the incoming orders into the fragment's own list and sorts it by the current
 * sortMode. When the fragment is attached and the adapter exists, it then points the adapter at
 * that same list and refreshes it. onDestroyView drops the list and adapter, so a later update or
 * view creation starts from a new list.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.network.parser.MatchedOrder;
import app.ui.adapter.OrderStatusMatchedAdapter;
import app.ui.listeners.MatchedGroupItemClickListener;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrdersMatchedGroupFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Values compared against sortMode; a header click switches between the two code-based modes.
	 */
	private static final int SORT_DEFAULT = 1000;
	private static final int SORT_BY_CODE_ASC = 1001;
	private static final int SORT_BY_CODE_DESC = 1002;

	/**
	 * Fragments require an empty constructor.
	 */
	public OrdersMatchedGroupFragment() {}
	
	public ListView matchedListView;
	public OrderStatusMatchedAdapter matchedAdapter;
	/**
	 * The adapter's matchedItems refers to this same list object, so clearing, filling or sorting
	 * it changes what the adapter shows; notifyDataSetChanged must follow.
	 */
	public List<MatchedOrder> orders = new ArrayList<>();
	public RelativeLayout sortHeader;
	/**
	 * Starts ascending, so the first header click switches to descending.
	 */
	public int sortMode = SORT_BY_CODE_ASC;
	
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_orders_matched, container, false);
		matchedListView = (ListView) view.findViewById(R.id.view_order_matched_list_view);
		sortHeader = (RelativeLayout) view.findViewById(R.id.header1);
		sortHeader.setOnClickListener(this);
		
		matchedAdapter = new OrderStatusMatchedAdapter(getActivity(), getActivity().getLayoutInflater());
		// orders is null here when the view is recreated after onDestroyView.
		if(orders == null) {
			orders = new ArrayList<>();
		}
		if(orders != null) {
			matchedAdapter.matchedItems = orders;
			matchedAdapter.notifyDataSetChanged();
		}
		matchedListView.setAdapter(matchedAdapter);
		matchedListView.setOnItemClickListener(new MatchedGroupItemClickListener(this));
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Setting orders to null makes the next updateOrders or onCreateView build a new list.
		orders = null;
		if(matchedAdapter != null) {
			 matchedAdapter = null;
			 matchedListView.setAdapter(null);
		}
	}
	/**
	 * Only the elements of o are kept, not o itself, so later changes to the caller's list are not
	 * shown.
	 */
	public void updateOrders(List<MatchedOrder> o){
		if(orders == null) {
			orders = new ArrayList<>();
		}
		if(orders.size() > 0){
			orders.clear();
		}
		orders.addAll(o);
		sortOrders();
		// Sorting still happens while detached, so the list is ready when a view is created again.
		if(!isAdded()){
			return;
		}
		if(matchedAdapter != null) {
			matchedAdapter.matchedItems = orders;
			matchedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Collections.sort is stable, so the first pass decides the order only for codes that differ
	 * just in case. Each order needs a non-null stockCode and side. Example, ascending: [MAY S,
	 * ABC S, MAY B] becomes [ABC S, MAY S, MAY B] after the first pass, then [ABC S, MAY B, MAY S]
	 * after the second.
	 */
	public final void sortOrders(){
		if(orders != null) {
			Collections.sort(orders, new Comparator<MatchedOrder>() {

				@Override
				public int compare(MatchedOrder o1, MatchedOrder o2) {
					if (sortMode == SORT_BY_CODE_ASC) {
						return o1.stockCode.compareToIgnoreCase(o2.stockCode);
					} else {
						return o2.stockCode.compareToIgnoreCase(o1.stockCode);
					}
				}
			});

			// Within the same stock code, buy orders are placed first
			Collections.sort(orders, new Comparator<MatchedOrder>() {
				@Override
				public int compare(MatchedOrder o1, MatchedOrder o2) {

					// This pass orders by code in the current direction, then buy orders first
					// within the same code. Codes that differ only in case compare as 0 and keep
					// the order from the first pass.
					int byCode = sortMode == SORT_BY_CODE_ASC
							? o1.stockCode.compareToIgnoreCase(o2.stockCode)
							: o2.stockCode.compareToIgnoreCase(o1.stockCode);
					if(byCode != 0 || !o1.stockCode.equals(o2.stockCode)){
						return byCode;
					}
					// Only an exact "B" counts as a buy; any other side value sorts after it.
					boolean b1 = o1.side.equals("B");
					boolean b2 = o2.side.equals("B");
					if(b1 == b2){
						return 0;
					}
					return b1 ? -1 : 1;

				}
			});
		}
	}
	@Override
	public void onTabSelected(int position) {

	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		if(viewId == R.id.header1) {

			// Each branch sets the next mode first, so the direction changes even when orders or
			// the adapter is missing.
			if (sortMode == SORT_DEFAULT) {
				sortMode = SORT_BY_CODE_ASC;
				sortOrders();
				if(matchedAdapter == null)
					return;
				matchedAdapter.matchedItems = orders;
				matchedAdapter.notifyDataSetChanged();
			} else if (sortMode == SORT_BY_CODE_ASC) {
				sortMode = SORT_BY_CODE_DESC;
				if(orders == null)
					return;
				sortOrders();
				if(matchedAdapter == null)
					return;
				matchedAdapter.matchedItems = orders;
				matchedAdapter.notifyDataSetChanged();
			} else {
				sortMode = SORT_BY_CODE_ASC;
				if(orders == null)
					return;
				sortOrders();
				if(matchedAdapter == null)
					return;
				matchedAdapter.matchedItems = orders;
				matchedAdapter.notifyDataSetChanged();
			}
			// Reached only with a non-null adapter, because every branch returns earlier
			// otherwise.
			matchedAdapter.notifyDataSetChanged();
		}
	}
}
