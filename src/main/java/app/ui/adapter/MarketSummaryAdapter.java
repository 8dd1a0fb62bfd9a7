/*
 * Binds market-summary ObservableStore records to market_summary_main_item rows, caching each
 * row's views in a SummaryHolder kept as the view tag. Each bind recolors the row backgrounds from
 * theme attributes and fills the figures under fixed numeric keys. It colors the title by sector
 * tier and the buy rate by its percentage. It also wires five bucket layouts to the shared
 * listener. The items list is the caller's own list, held by reference, so changes to it show on
 * the next bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DateFormatter;
import app.model.ObservableStore;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;

public class MarketSummaryAdapter extends BaseAdapter implements OnClickListener {
	
	public ArrayList<ObservableStore> items;
	public LayoutInflater inflater;
	public Context context;
	/**
	 * Each bucket click calls its onItemAction with the row position and the bucket.
	 */
	public MarketSummaryListener listener;

	public MarketSummaryAdapter(LayoutInflater inflater, ArrayList<ObservableStore> items, Context context) {
		this.inflater = inflater;
		this.items = items;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		SummaryHolder holder;
		// Inflating only when there is no recycled row, and reading every child view once into the
		// holder, keeps later binds down to a getTag lookup.
		if(convertView == null) {
			holder = new SummaryHolder();
			convertView = inflater.inflate(R.layout.market_summary_main_item, parent ,false);
			holder.marketTitle = (TextView)convertView.findViewById(R.id.market_title);
			holder.volume = (TextView)convertView.findViewById(R.id.volume);
			holder.value = (TextView)convertView.findViewById(R.id.value);
			holder.trans = (TextView)convertView.findViewById(R.id.trans);
			holder.buyRate = (TextView)convertView.findViewById(R.id.buyRate);
			holder.marketCap = (TextView)convertView.findViewById(R.id.mktCap);
			holder.total = (TextView)convertView.findViewById(R.id.total);
			holder.upValue = (TextView)convertView.findViewById(R.id.lblUpVal);
			holder.downValue = (TextView)convertView.findViewById(R.id.lblDownVal);
			holder.unchangedValue = (TextView)convertView.findViewById(R.id.lblUnchangeVal);
			holder.unTradeValue = (TextView)convertView.findViewById(R.id.lblUnTradeVal);
			holder.suspendValue = (TextView)convertView.findViewById(R.id.lblSupsendVal);
			holder.marketDownLayout = (LinearLayout)convertView.findViewById(R.id.marketDown);
			holder.marketUpLayout = (LinearLayout)convertView.findViewById(R.id.marketUp);
			holder.marketUnchangedLayout= (LinearLayout)convertView.findViewById(R.id.marketUnchanged);
			holder.marketUntradeLayout = (LinearLayout)convertView.findViewById(R.id.marketUntrade);
			holder.marketSuspendLayout = (LinearLayout)convertView.findViewById(R.id.marketSuspend);
			holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottomLayout);
			holder.topContainer = (RelativeLayout) convertView.findViewById(R.id.top_container);
			convertView.setTag(holder);
		} else {
			holder = (SummaryHolder)convertView.getTag();
		}
		
		// Both backgrounds must be GradientDrawable instances for these casts. Their colors are
		// resolved from theme attributes on every bind, recycled rows included.
		GradientDrawable drawable = (GradientDrawable) holder.topContainer.getBackground();
		drawable.setColor(UiHelper.resolveThemeAttr(context, R.attr.market_item_background));
		
		GradientDrawable bottomBackground = (GradientDrawable) holder.bottomLayout.getBackground();
		bottomBackground.setColor(UiHelper.resolveThemeAttr(context, R.attr.list_item_color));
		
		ObservableStore record = items.get(position);
		
		// Key "6" must hold an integer sector code, since parseInt runs on it without a check; its
		// value picks the title's tier color.
		String sectorCode = record.getString("6");
		int color = UiHelper.getTierTextColor(convertView.getContext(), Integer.parseInt(sectorCode));
		holder.marketTitle.setTextColor(color);
		holder.marketTitle.setText(record.getString("265"));
		// Keys 211 and 221 are formatted with zero decimals through DateFormatter.formatNumber,
		// while keys 222, 224 and 999888 are shown as stored.
		holder.volume.setText(DateFormatter.formatNumber(record.getString("211"), 0));
		holder.value.setText(DateFormatter.formatNumber(record.getString("221"), 0));
		holder.trans.setText(record.getString("222"));
		holder.buyRate.setText(DateFormatter.formatPercent(record.getString("223")));
		holder.marketCap.setText(record.getString("224"));
		holder.total.setText(record.getString("999888"));
		
		// The bucket counts under keys 214, 215, 216, 217 and 219 fill the labels that sit in the
		// clickable bucket layouts below.
		holder.upValue.setText(record.getString("214"));
		holder.downValue.setText(record.getString("215"));
		holder.unchangedValue.setText(record.getString("216"));
		holder.unTradeValue.setText(record.getString("217"));
		holder.suspendValue.setText(record.getString("219"));
		
		// The buy rate is formatted again, and the text before "%" is parsed as an int to choose
		// its color. For "12%" the split gives "12", and getPercentTextColor receives 12, so the
		// formatted text must start with an integer.
		String rate = DateFormatter.formatPercent(record.getString("223"));
		String[] rateValue = rate.split("%");
		
		int buyColor = UiHelper.getPercentTextColor(context, Integer.parseInt(rateValue[0]));
		holder.buyRate.setTextColor(buyColor);
		
		// Listeners are set on every bind so that a recycled row reports its current position. Up
		// sends action 0, down 1, unchanged 2, untraded 3 and suspended 4. The listener field must
		// be set before any bucket is clicked.
		holder.marketUpLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onItemAction(position, 0);
				
			}
		});
		
		holder.marketDownLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onItemAction(position, 1);
				
			}
		});
		holder.marketUnchangedLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onItemAction(position, 2);
				
			}
		});
		holder.marketUntradeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onItemAction(position, 3);
				
			}
		});
		holder.marketSuspendLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onItemAction(position, 4);
				
			}
		});
		
		return convertView;
	}

	/**
	 * Holds a row's child views so each bind reuses them instead of searching the view tree again.
	 */
	public class SummaryHolder {
		public TextView marketTitle;
		public TextView volume;
		public TextView value;
		public TextView trans;
		public TextView buyRate;
		public TextView marketCap;
		public TextView total;
		
		public TextView upValue;
		public TextView downValue;
		public TextView unchangedValue;
		public TextView unTradeValue;
		public TextView suspendValue;
		
		public LinearLayout marketDownLayout;
		public LinearLayout marketUpLayout;
		public LinearLayout marketUnchangedLayout;
		public LinearLayout marketUntradeLayout;
		public LinearLayout marketSuspendLayout;
		public LinearLayout bottomLayout;
		
		public RelativeLayout topContainer;
		
	}

	/**
	 * The type of listener; each bucket click calls onItemAction.
	 */
	public static interface MarketSummaryListener {
		void onItemAction(int itemIndex, int actionType);
	}

	/**
	 * getView never registers the adapter itself as a click listener; the buckets use their own
	 * anonymous listeners.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
