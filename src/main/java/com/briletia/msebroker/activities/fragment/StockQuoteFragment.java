/*
 * Inflates the stock quote layout and looks up its price, volume and exchange-name text views by
 * id.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

public class StockQuoteFragment extends BaseFragment	{

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_stk_quote, container, false);
		TextView vol = (TextView) v.findViewById(R.id.vol);
		TextView val = (TextView) v.findViewById(R.id.val);
		TextView name = (TextView) v.findViewById(R.id.exchange_name);
		TextView open = (TextView) v.findViewById(R.id.openPrice);
		TextView close = (TextView) v.findViewById(R.id.closePrice);
		TextView buy = (TextView) v.findViewById(R.id.buyPrice);
		TextView sell = (TextView) v.findViewById(R.id.sellPrice);
		TextView high = (TextView) v.findViewById(R.id.highPrice);
		TextView low = (TextView) v.findViewById(R.id.lowPrice);
		TextView high52 = (TextView) v.findViewById(R.id.highWeek);
		TextView low52 = (TextView) v.findViewById(R.id.lowWeek);

		return v;
	}

	/**
	 * Tab changes need no handling here.
	 */
	@Override
	public void onTabSelected(int position)
	{				
	}
}
