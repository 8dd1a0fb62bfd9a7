/*
 * Formats a stock quote into a table of rows shown in a ListView, each row holding a label, value
 * and colour code on each side. The quote values live in static String fields, so every instance
 * shares them. applyQuote fills them from the quote field after the view is created, updateQuote
 * fills them from a quote passed in later, and both finish with refreshRows, which rebuilds the
 * rows and then binds or notifies the adapter. setHigh, setLow and the open and VWAP logic each
 * compare a price with a reference to pick G, R, UC or D, and the static values are saved to and
 * restored from the instance state bundle.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.model.ObservableStore;
import app.ui.adapter.OrderStatusAdapter;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.List;

public class StockQuoteFragment2 extends BaseFragment {
	/**
	 * Static, so they outlive any one instance until onDestroyView sets them to null; priceClose
	 * starts as "0.00" because updateQuote parses it as a number.
	 */
	public static String volTraded;
	public static String valTraded;
	public static String idssVol;
	public static String idssVal;
	public static String priceOpen;
	public static String priceClose = "0.00";
	public static String priceHigh;
	public static String priceLow;
	public static String priceBuy;
	public static String priceSell;
	public static String priceHigh52;
	public static String priceLow52;
	public static String vwap;

	public static String trans;
	public static String upperLimitPrice;
	public static String lowerLimitPrice;

	/**
	 * Each holds G, R, UC or D from the comparisons below; refreshRows places each one next to the
	 * value it colours.
	 */
	public static String openColorCode;
	public static String highColorCode;
	public static String lowColorCode;
	public static String vwapColorCode;

	
	public OrderStatusAdapter adapter;
	public ObservableStore quote;
	public ObservableStore extraQuote;
	public List<String[]> rows;
	/**
	 * Last value read from key 90 as a double; updateQuote uses it as the VWAP numerator and
	 * treats 0.0 as no trade.
	 */
	public double price;
	/**
	 * Only updated when key 90 holds an Integer.
	 */
	public int rawPrice;
	public int unitCount;
	public int lotSize;
	public int reference;
	/**
	 * When positive, effectiveValue returns it in place of whatever reference is passed in.
	 */
	public int baseValue = 0;
	public ListView quoteList;

	/**
	 * Does nothing unless the fragment is attached and quote is non-null. A missing key leaves the
	 * previous static value in place, except the two IDSS values, which fall back to "0".
	 */
	public void updateQuote(ObservableStore quote, int priceValue)
	{
		if (StockQuoteFragment2.this.isAdded())
		{
			if (quote != null) {
				if(quote.values.get("152")!=null){
					baseValue = (Integer)quote.values.get("152");
				}

				// Reference from key 153, 0 when absent; the high and low colours use it only
				// while baseValue is not positive.
				int ref = 0;
				if (quote.values.get("153")!=null)
				{
					ref = (Integer)quote.values.get("153");
				}

				if (quote.values.get("85") != null) {
					setHigh((Integer)quote.values.get("85"), effectiveValue(ref));
				}
				if (quote.values.get("86") != null) {
					setLow((Integer)quote.values.get("86"), effectiveValue(ref));
				}

				if (quote.values.get("133")!=null) {
					priceBuy = String.valueOf(DateFormatter.formatPrice((Integer) quote.values.get("133")));
				}

				if (quote.values.get("136") != null) {
					priceSell = String.valueOf(DateFormatter.formatPrice((Integer) quote.values.get("136")));
				}

				if (quote.values.get("311")!=null)
				{
					// The value may arrive as Integer or Double, so both are widened to double
					// before being formatted with no decimals.
					double value = quote.values.get("311") instanceof Integer ? (Integer)quote.values.get("311") : (Double)quote.values.get("311");
					idssVol = DateFormatter.formatNumber(String.valueOf(value), 0);
				}
				else
				{
					idssVol = "0";
				}
				
				if (quote.values.get("312")!=null)
				{
					double value = quote.values.get("312") instanceof Integer ? (Integer)quote.values.get("312") : (Double)quote.values.get("312");
					idssVal = DateFormatter.formatNumber(String.valueOf(value), 0);
				}
				else
				{
					idssVal = "0";
				}
				
				if (quote.values.get("90")!=null)
				{
					// The Integer branch also stores rawPrice; a zero price is shown as "0"
					// instead of the formatted value.
					price = quote.values.get("90") instanceof Integer ? rawPrice = (Integer)quote.values.get("90") : ((Double)quote.values.get("90")).doubleValue();
					valTraded = DateFormatter.formatNumber(String.valueOf(price), 0);
					if(price == 0.0) {
						valTraded ="0";
					}
				}

				if (quote.values.get("89")!=null)
				{
					lotSize = (Integer) quote.values.get("89");
					volTraded = DateFormatter.formatNumber(String.valueOf(lotSize), 0);
				}

				if (quote.values.get("212")!=null) {
					trans = String.valueOf((Integer) quote.values.get("212"));
				}

				if (quote.values.get("83")!=null) {
					upperLimitPrice = String.valueOf(DateFormatter.formatPrice((Integer) quote.values.get("83")));
				}

				if (quote.values.get("84")!=null) {
					lowerLimitPrice = String.valueOf(DateFormatter.formatPrice((Integer) quote.values.get("84")));
				}

				// This comes after setHigh and setLow, so with priceValue 0 the dashes replace the
				// values those calls wrote.
				if (priceValue == 0)  {
					priceOpen = "-";
					priceHigh = "-";
					priceLow = "-";
				}

				// Example: price 150000, lotSize 1000 and unitCount 100 give 150000 / 100000 =
				// 1.5, shown as "1.5000".
				if (price == 0.0) {
					vwap = "0.0000";
					vwapColorCode = "D";
				}
				else {
					double averagePrice = price / ((double) lotSize * unitCount);
					vwap = String.format("%.4f", averagePrice);
					double lastTradePrice = 0.0;

					// compare against the close price, or the reference price when there is no close
					if (StockQuoteFragment2.priceClose != null && (StockQuoteFragment2.priceClose.equals("")) == false) {
						if (Double.parseDouble(StockQuoteFragment2.priceClose) > 0) {
							lastTradePrice = Double.parseDouble(StockQuoteFragment2.priceClose);
						} else {
							lastTradePrice = ref / 1000.0;
						}
					}
					// An average of 1.5 against 1.4 gives G. The final D branch is reached only
					// when averagePrice is NaN, since every comparison with NaN is false.
					if (averagePrice > lastTradePrice)
						vwapColorCode = "G";
					else if (averagePrice < lastTradePrice)
						vwapColorCode = "R";
					else if (averagePrice == lastTradePrice)
						vwapColorCode = "UC";
					else
						vwapColorCode = "D";
				}
				refreshRows();
			}
		}
	}

	/**
	 * Clears and refills the same rows list instead of replacing it, so on later calls the
	 * existing adapter is only notified. Each row has six cells: left label, value and colour
	 * code, then right label, value and colour code.
	 */
	public void refreshRows() {
		try
		{
			if (rows != null) {
				rows.clear();
			}
			else {
				rows = new ArrayList<String[]>();
			}

			rows.add(new String[]{getString(R.string.vol), volTraded, "B", getString(R.string.stock_buy), priceBuy, ""});
			rows.add(new String[]{getString(R.string.val), valTraded, "", getString(R.string.stock_sell), priceSell, ""});
			rows.add(new String[]{getString(R.string.trans), trans, "", getString(R.string.vwap), vwap, vwapColorCode});
			rows.add(new String[]{getString(R.string.open), priceOpen, openColorCode, getString(R.string.upper_limit), upperLimitPrice, "G"});
			rows.add(new String[]{getString(R.string.high), priceHigh, highColorCode, getString(R.string.lower_limit), lowerLimitPrice, "R"});
			rows.add(new String[]{getString(R.string.low), priceLow, lowColorCode, getString(R.string.lbl_52weekhigh), priceHigh52, ""});
			rows.add(new String[]{getString(R.string.close), priceClose, "", getString(R.string.lbl_52weeklow), priceLow52, ""});

			// The IDSS row is added only when extraQuote's key 310 reads "1" as a string.
			if (extraQuote != null) {
				if (extraQuote.values.get("310") != null && extraQuote.values.get("310").toString().equals("1")) {
					rows.add(new String[]{getString(R.string.idss_vol), idssVol, "", getString(R.string.idss_val), idssVal, ""});
				}
			}

			// The first call creates the adapter and binds it to quoteList, so quoteList must
			// already be inflated.
			if (adapter == null) {
				adapter = new OrderStatusAdapter(activity.getLayoutInflater(), rows);
				quoteList.setAdapter(adapter);
			}
			else {
				adapter.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the quote field, which must be non-null; onCreateView only schedules this call when
	 * quote is set.
	 */
	public final void applyQuote()
	{
		if(quote.values.get("90")!=null){
			double value = quote.values.get("90") instanceof Integer ? rawPrice = (Integer)quote.values.get("90") : (Double)quote.values.get("90");
			valTraded = DateFormatter.formatNumber(String.valueOf(value), 0);
		}
		
		if(quote.values.get("152")!=null){
			baseValue = (Integer)quote.values.get("152");
		}
		
		if(quote.values.get("89")!=null){
			lotSize = (Integer)quote.values.get("89");
			volTraded = DateFormatter.formatNumber(String.valueOf(lotSize), 0);
		}
		
		// Example: an open of 1250 against an effective reference of 1200 gives a difference of 50
		// and G; an open of 0 or less gives D whatever the reference.
		if(quote.values.get("154")!=null){
			int value = (Integer)quote.values.get("154");
			priceOpen = String.valueOf(DateFormatter.formatPrice(value));
			if (value > 0) {
				int difference = (value - effectiveValue(reference));
				if (difference > 0) {
					openColorCode = "G";
				}
				else if (difference < 0) {
					openColorCode = "R";
				}
				else {
					openColorCode = "UC";
				}
			}
			else {
				openColorCode = "D";
			}
		}
		
		// Key 152 feeds both baseValue above and the displayed close price.
		if(quote.values.get("152")!=null){
			priceClose = String.valueOf(DateFormatter.formatPrice((Integer)quote.values.get("152")));
		}
		
		// unitCount is part of the VWAP divisor in updateQuote.
		if(quote.values.get("78")!=null){
			unitCount = (Integer)quote.values.get("78");
		}
		
		if(quote.values.get("192")!=null){
			setHigh((Integer)quote.values.get("192"), effectiveValue(reference));
		}

		if(quote.values.get("194")!=null){
			setLow((Integer)quote.values.get("194"), effectiveValue(reference));
		}
		
		// Here keys 85 and 86 become the 52-week high and low, while updateQuote passes the same
		// keys to setHigh and setLow.
		if(quote.values.get("85")!=null){
			priceHigh52 = String.valueOf(DateFormatter.formatPrice((Integer)quote.values.get("85")));
		}

		if(quote.values.get("86")!=null){
			priceLow52 = String.valueOf(DateFormatter.formatPrice((Integer)quote.values.get("86")));
		}

		if(quote.values.get("212")!=null){
			trans = String.valueOf((Integer)quote.values.get("212"));
		}
		
		refreshRows();
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_stk_quote2, container, false);
		quoteList = (ListView) v.findViewById(R.id.stk_quote_listview);
		if (quote != null)
		{
			// The quote is applied 500 ms after inflation and only if the fragment is still
			// attached by then.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (StockQuoteFragment2.this.isAdded())
					{
						StockQuoteFragment2.this.applyQuote();
					}
				}
			}, 500L);
		}
		return v;
	}
	
	@Override
	public void onTabSelected(int position)
	{
		
	}	
	
	// the base value takes precedence over the given reference when it is set
	public int effectiveValue (int value)
	{
		if(baseValue > 0)
			return baseValue;

		return value;
	}
		
	/**
	 * Formats value into priceHigh and colours it against reference: 1250 against 1200 gives G,
	 * 1150 gives R, 1200 gives UC, and 0 or less gives D.
	 */
	public void setHigh(int value, int reference)
	{
		priceHigh = String.valueOf(DateFormatter.formatPrice(value));
		if (value > 0) {
			int difference = (value - reference);
			if (difference > 0) {
				highColorCode = "G";
			}
			else if (difference < 0) {
				highColorCode = "R";
			}
			else {
				highColorCode = "UC";
			}
		}
		else {
			highColorCode = "D";
		}
	}
	
	/**
	 * Same rule as setHigh, writing priceLow and lowColorCode instead.
	 */
	public void setLow(int value, int reference)
	{
		priceLow = String.valueOf(DateFormatter.formatPrice(value));
		if (value > 0) {
			int difference = (value - reference);
			if (difference > 0) {
				lowColorCode = "G";
			}
			else if (difference < 0) {
				lowColorCode = "R";
			}
			else {
				lowColorCode = "UC";
			}
		}
		else {
			lowColorCode = "D";
		}
	}
	
	@Override
    public void onActivityCreated(Bundle savedState) 
    {
        super.onActivityCreated(savedState);
        
        // Only keys holding a non-null value overwrite the static fields, so values saved as null
        // keep whatever is already in memory; the table is then rebuilt.
        if (savedState != null) 
        {
        	if (savedState.get("STRVALTRADED") != null) {
            	valTraded = savedState.getString("STRVALTRADED");
        	}
        	if (savedState.get("STRVOLTRADED") != null) {
            	volTraded = savedState.getString("STRVOLTRADED");
        	}
        	if (savedState.get("STRPRICEOPEN") != null) {
            	priceOpen = savedState.getString("STRPRICEOPEN");
        	}
        	if (savedState.get("STRPRICECLOSE") != null) {
            	priceClose = savedState.getString("STRPRICECLOSE");
        	}
        	if (savedState.get("STRLOWERLIMITPRICE") != null) {
            	lowerLimitPrice = savedState.getString("STRLOWERLIMITPRICE");
        	}
        	if (savedState.get("STRPRICEBUY") != null) {
            	priceBuy = savedState.getString("STRPRICEBUY");
        	}
        	if (savedState.get("STRPRICESELL") != null) {
            	priceSell = savedState.getString("STRPRICESELL");
        	}
        	if (savedState.get("STRPRICEHIGH") != null) {
            	priceHigh = savedState.getString("STRPRICEHIGH");
        	}
        	if (savedState.get("STRPRICELOW") != null) {
            	priceLow = savedState.getString("STRPRICELOW");
        	}
        	if (savedState.get("STRTRANS") != null) {
            	trans = savedState.getString("STRTRANS");
        	}
        	if (savedState.get("VWAP") != null) {
            	vwap = savedState.getString("VWAP");
        	}
        	if (savedState.get("STRPRICEHIGH52") != null) {
            	priceHigh52 = savedState.getString("STRPRICEHIGH52");
        	}
        	if (savedState.get("STRUPPERLIMITPRICE") != null) {
            	upperLimitPrice = savedState.getString("STRUPPERLIMITPRICE");
        	}
        	if (savedState.get("STRPRICELOW52") != null) {
            	priceLow52 = savedState.getString("STRPRICELOW52");
        	}
			if (savedState.get("OPENCOLORCODE") != null) {
				openColorCode = savedState.getString("OPENCOLORCODE");
			}
			if (savedState.get("HIGHCOLORCODE") != null) {
				highColorCode = savedState.getString("HIGHCOLORCODE");
			}
			if (savedState.get("LOWCOLORCODE") != null) {
				lowColorCode = savedState.getString("LOWCOLORCODE");
			}
			if (savedState.get("VWAPCOLORCODE") != null) {
				vwapColorCode = savedState.getString("VWAPCOLORCODE");
			}
            refreshRows();
        }
    }
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();

		// Clearing rows and adapter makes the next refreshRows build both afresh for the new view,
		// and the static values are reset to null, including priceClose.
		rows = null;
		adapter = null;
		quoteList.setAdapter(null);
		valTraded = null;
		volTraded = null;
		priceOpen = null;
		priceClose = null;
		priceHigh52 = null;
		trans = null;
		lowerLimitPrice = null;
		upperLimitPrice = null;
		vwap = null;
		priceLow52 = null;
		priceBuy = null;
		priceSell = null;
		priceLow = null;
		priceHigh = null;
		openColorCode = null;
		highColorCode = null;
		lowColorCode = null;
		vwapColorCode = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
		
		// Each key here pairs with the matching read in onActivityCreated.
		outState.putString("STRVALTRADED", valTraded);
		outState.putString("STRVOLTRADED", volTraded);
		outState.putString("STRPRICEOPEN", priceOpen);
		outState.putString("STRPRICECLOSE", priceClose);
		outState.putString("STRLOWERLIMITPRICE", lowerLimitPrice);
		outState.putString("STRPRICEBUY", priceBuy);
		outState.putString("STRPRICESELL", priceSell);
		outState.putString("STRPRICEHIGH", priceHigh);
		outState.putString("STRPRICELOW", priceLow);
		outState.putString("STRTRANS", trans);
		outState.putString("VWAP", vwap);
		outState.putString("STRPRICEHIGH52", priceHigh52);
		outState.putString("STRUPPERLIMITPRICE", upperLimitPrice);
		outState.putString("STRPRICELOW52", priceLow52);
		outState.putString("OPENCOLORCODE", openColorCode);
		outState.putString("HIGHCOLORCODE", highColorCode);
		outState.putString("LOWCOLORCODE", lowColorCode);
		outState.putString("VWAPCOLORCODE", vwapColorCode);
	}
}
