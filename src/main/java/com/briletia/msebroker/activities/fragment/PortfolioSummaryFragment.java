/*
 * Shows a summary of one holding from the string array passed under "SUMMARY_INFO": quantity,
 * average price, last price, cost, market value, and the profit or loss amount and rate, with the
 * profit or loss coloured by its sign. onCreateView finds the text views and then calls
 * updateViews, which must run after those lookups. The indices used are 1 for average price, 2 for
 * quantity, 3 for last price, 4 and 5 for the profit or loss amount and rate, and 9 for a fallback
 * price.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;

public class PortfolioSummaryFragment extends BaseFragment implements View.OnClickListener {
	
	public TextView qtyText, avgPriceText, lastPriceText, costText,marketText,plPriceText, plRateText;
	public String[] summaryInfo;

	@Override 
	public void onTabSelected(int position) {
	
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_portfolio_summary, container, false);
		if(getArguments() != null){
			summaryInfo = getArguments().getStringArray("SUMMARY_INFO");
		}
		qtyText = (TextView) view.findViewById(R.id.Qty);
		avgPriceText = (TextView) view.findViewById(R.id.avgPrice);
		lastPriceText = (TextView) view.findViewById(R.id.last);
		costText = (TextView) view.findViewById(R.id.cost);
		marketText = (TextView) view.findViewById(R.id.market);
		plPriceText = (TextView) view.findViewById(R.id.ulPlPrice);
		plRateText = (TextView) view.findViewById(R.id.ulPlRate);
		updateViews();
		return view;
	}
	
	public void updateViews(){
		if(summaryInfo == null) return;
		qtyText.setText(DateFormatter.formatQuantity(summaryInfo[2]));
		double avgPrice = Double.parseDouble(summaryInfo[1]);
		double quantity = Double.parseDouble(summaryInfo[2]);
		// Cost is the average price times the quantity, rounded to cents. For example, 1.2345 ×
		// 100 gives 123.45, and Math.round(12345.0) / 100.0 gives 123.45.
		double cost = avgPrice * quantity;
		costText.setText(DateFormatter.formatAmount(String.format("%.2f", Math.round(cost * 100)/100.0),2));
		avgPriceText.setText(summaryInfo[1]);
		
		// fall back to the price in column 9 when the last price is missing or zero
		double lastPrice = 0;
		if(summaryInfo[3] != null && Double.parseDouble(summaryInfo[3]) != 0){
			lastPriceText.setText(summaryInfo[3]);
			// The market value is the quantity times the shown price. For example, 400 units at
			// 1.30 gives 520, which is shown as "520.00" after formatting.
			lastPrice = Double.parseDouble(summaryInfo[2]) * Double.parseDouble(summaryInfo[3]);
		}else{
			lastPriceText.setText(summaryInfo[9]);
			lastPrice = Double.parseDouble(summaryInfo[2]) * Double.parseDouble(summaryInfo[9]);
		}
		
		plPriceText.setText(summaryInfo[4]);
		plRateText.setText(summaryInfo[5]);
		// A zero market value is written as "0.00" directly instead of going through formatAmount.
		if(lastPrice == 0){
			marketText.setText("0.00");
		}else{
			marketText.setText(DateFormatter.formatAmount(String.format("%.2f", lastPrice),2));
		}

		// The rate decides the colour for both fields: "0.00%" gives the default colour, a "+"
		// gives the up colour, a "-" gives the down colour, and any other text gives the unchanged
		// colour.
		if(!summaryInfo[5].equals("0.00%")){
			if(summaryInfo[5].contains("+")){
				plPriceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
				plRateText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
			}else if(summaryInfo[5].contains("-")){
				plPriceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
				plRateText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
			}else{
				plPriceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
				plRateText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
			}
		}else{
			plPriceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.default_text_color));
			plRateText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.default_text_color));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		default:
			break;
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The array is dropped with the view, and onCreateView reads it again from the arguments
		// when a new view is made.
		summaryInfo = null;
	}
}
