/*
 * Binds a list of ObservableStore news records to rows of dashboard_news_item, reusing each
 * recycled row's views through a NewsHolder kept as the view tag. Each field is read from the
 * record under a key taken from a string resource. Rows with a stock name split the name and the
 * title across two views and color the name by tier or suspended status. Rows without a stock name
 * put the title in the name view and reset its color.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.DateFormatter;
import app.util.StringUtils;
import app.model.ObservableStore;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;

public class DashboardNewsAdapter extends BaseAdapter {

	public Context context;
	/**
	 * getCount and getView read this list directly; it starts empty, so the list shows no rows
	 * until records are added to it.
	 */
	public ArrayList<ObservableStore> items = new ArrayList<ObservableStore>();

	public DashboardNewsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		NewsHolder holder = null;

		// A null view means there is no row to recycle, so one is inflated and its four TextViews
		// are cached in the tag; later binds then skip findViewById.
		if (view == null) {
			holder = new NewsHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.dashboard_news_item, parent, false);
			holder.dateView = (TextView) view.findViewById(R.id.lblDate);
			holder.stockNameView = (TextView) view.findViewById(R.id.dashboard_news_item_stock_name);
			holder.titleView = (TextView) view.findViewById(R.id.dashboard_news_item_title);
			holder.providerView = (TextView) view.findViewById(R.id.stock_news_item_provider);
			view.setTag(holder);
		} else {
			holder = (NewsHolder) view.getTag();
		}

		ObservableStore record = items.get(position);

		holder.dateView.setText(record.getString(context.getString(R.string.key_date)));
		// With a non-empty stock name, the name gets its own view, and the title, converted from
		// HTML, goes in the title view through a builder started with the " - " separator.
		if (record.getString(context.getString(R.string.key_stock_name)) != null
				&& !record.getString(context.getString(R.string.key_stock_name)).equals("")) {
			holder.stockNameView.setText(record.getString(context.getString(R.string.key_stock_name)));
			holder.titleView.setText(StringUtils.newBuilder(" - ").append(
			        Html.fromHtml(record.getString(context.getString(R.string.key_title)))).toString());
		} else {
			holder.stockNameView.setText(Html.fromHtml(record.getString(context.getString(R.string.key_title))));
			// The title view is cleared because a recycled row may still hold the previous
			// record's title.
			holder.titleView.setText("");
		}
		
		if (record.getString(context.getString(R.string.key_stock_name)) != null
				&& !record.getString(context.getString(R.string.key_stock_name)).equals("")) {
			String sectorCode = record.getString(context.getString(R.string.key_sector_code));
			if(record.getString(context.getString(R.string.key_sector_code))!=null && !record.getString(context.getString(R.string.key_sector_code)).equals("")){
				// The sector code must parse as an int here; its value picks the tier color
				// through UiHelper.
				int color = UiHelper.getTierTextColor(view.getContext(), Integer.parseInt(sectorCode));
				holder.stockNameView.setTextColor(color);
			} else {
				holder.stockNameView.setTextColor(UiHelper.resolveThemeAttr(view.getContext(), R.attr.text_color1));
			}
			if(record.getString(context.getString(R.string.key_status))!=null && !record.getString(context.getString(R.string.key_status)).equals("")){
				// A suspended status overrides the tier color set just above, so this check must
				// stay after it.
				if(DateFormatter.isSuspendedStatus(record.getString(context.getString(R.string.key_status)))) {
					int supendedColor = UiHelper.resolveThemeAttr(view.getContext(), R.attr.supended_text_color);
					holder.stockNameView.setTextColor(supendedColor);
				}
			}
		} else {
			// Resetting the color matters for recycled rows, which would otherwise keep a tier or
			// suspended color from an earlier record.
			int txtColor1 = UiHelper.resolveThemeAttr(view.getContext(), R.attr.text_color1);
			holder.stockNameView.setTextColor(txtColor1);
		}
		holder.providerView.setText(record.getString(context.getString(R.string.key_provider)));

		return view;
	}

	public class NewsHolder {
		public TextView dateView;
		public TextView titleView;
		public TextView stockNameView;
		public TextView providerView;
	}
}
