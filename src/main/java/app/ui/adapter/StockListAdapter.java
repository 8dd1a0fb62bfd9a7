/*
 * Renders three columns (name, value, change) for dashboard widget rows held as String arrays.
 * Behaviour is chosen by the row type in index 4: favourite, view orders or portfolio. Callers
 * feed data through mergeRows, replaceRows or setRows, each of which ends in notifyDataSetChanged,
 * and getView then binds the row at each position. For favourite rows, lastValues remembers the
 * last shown price per key in index 6, so that a changed price can animate and notify the
 * ChangeListener.
 */
package app.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;
import app.util.DateFormatter;
import app.session2.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockListAdapter extends BaseAdapter{


	public List<String[]> rows;
	public LayoutInflater inflater;
	public Context context;
	/**
	 * Price string last shown per row key (index 6). Only favourite rows read or write it.
	 */
	public Map<String, String> lastValues;
	/**
	 * One animation per row key, loaded once and reused for every later price change of that row.
	 */
	public Map<String, Animation> animations;
	public ChangeListener callback;

	public StockListAdapter(LayoutInflater inflater, Context context, ChangeListener callback){
		this.inflater = inflater;
		this.context = context;
		this.callback = callback;
		this.lastValues = new HashMap<>();
		this.animations = new HashMap<>();
	}

	/**
	 * Overwrites held rows whose key (index 6) matches, appends unknown ones, then sorts by name
	 * and keeps the first five. Example: five rows are held and three arrive, one of them
	 * matching; that gives seven after merging, which are sorted and then lose the last two. If
	 * several held rows share a key, all of them are overwritten. A null list leaves existing rows
	 * as they are but still notifies.
	 */
	public void mergeRows(List<String[]> rowList){

		boolean found = false;

		if(this.rows != null) {

			if (rowList != null) {

				// checks if adding new row
				for (int i = 0; i < rowList.size(); i++) {
					found = false;
					for (int j = 0; j < this.rows.size(); j++) {
						if (rowList.get(i)[6].equals(this.rows.get(j)[6])) {
							this.rows.set(j, rowList.get(i));
							found = true;
						}
					}
					if (!found) {
						this.rows.add(rowList.get(i));
					}
				}

				// sorts rows by stock name
				Collections.sort(this.rows, new Comparator<String[]>() {
					@Override
					public int compare(String[] lhs, String[] rhs) {
						return lhs[0].compareToIgnoreCase(rhs[0]);
					}
				});

				// Trimming after the sort keeps the five alphabetically first rows.
				if (this.rows.size() > 5) {
					int itemSize = this.rows.size();
					int deletedItems = itemSize - 5;
					for (int i = 0; i < deletedItems; i++) {
						this.rows.remove(this.rows.size() - 1);
					}
				}
			}
		} else {
			// On the first call the incoming order is kept with no sort, and only the first five
			// rows survive.
			if(rowList != null) {
				this.rows = new ArrayList<String[]>();
				this.rows.addAll(rowList);
				if (this.rows.size() > 5) {
					int itemSize = this.rows.size();
					int deletedItems = itemSize - 5;
					for (int i = 0; i < deletedItems; i++) {
						this.rows.remove(this.rows.size() - 1);
					}
				}
			}
		}

		notifyDataSetChanged();

	}

	/**
	 * The list must be non-null here, unlike in setRows. There is no row cap and no sort.
	 */
	public void replaceRows(List<String[]> row){

		if(this.rows != null) {
			this.rows.clear();
		}else {
			this.rows = new ArrayList<String[]>();
		}
		this.rows.addAll(row);

		notifyDataSetChanged();

	}

	public void setRows(List<String[]> row) {

		// A null list keeps the current rows, yet the view is still told to refresh.
		if (row != null) {
			if (this.rows != null) {
				this.rows.clear();
			} else {
				this.rows = new ArrayList<String[]>();
			}

			this.rows.addAll(row);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (rows == null) ? 0 : rows.size();
	}

	/**
	 * Returns null and id 0 for every position, so row data is reached only through rows.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public static class RowHolder {
		public TextView nameView, priceView, changeView;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater myInflater = inflater;
		RowHolder rowHolder = null;

		// Called when new row needs to be generated as it could not recycle current data items
		if (convertView == null) {

			// inflation in row layout
			convertView = myInflater.inflate(R.layout.widget_item, parent, false);
			rowHolder = new RowHolder();
			rowHolder.nameView = (TextView) convertView.findViewById(R.id.h1row1);    // stock name
			rowHolder.priceView = (TextView) convertView.findViewById(R.id.h2row1);    // stock last
			rowHolder.changeView = (TextView) convertView.findViewById(R.id.h3row1);    //stock change

			convertView.setTag(rowHolder);

		} else {

			// holder has already been initialized, re-use it
			rowHolder = (RowHolder) convertView.getTag();
		}

		//get the data dataSet to display at position
		String[] data = rows.get(position);

		// favourite rows
		if (data[4].equals(context.getString(R.string.type_favorite))) {

			// Column layout for favourite rows: 0 name, 1 tier, 2 last price, 3 change, 5 change
			// sign, 6 key, 7 suspension input, 8 fallback price.
			rowHolder.nameView.setText(data[0]);

			// A key seen for the first time records its price without animation. Later binds
			// animate only when the parsed floats differ, so "1.50" and "1.5" count as equal.
			if (lastValues.get(data[6]) != null) {
				if (Float.parseFloat(data[2]) != Float.parseFloat(lastValues.get(data[6]))){
					// The value is stored before calling back. The callback invalidates the list,
					// which binds this row again; by then the stored value matches, so the
					// animation and callback do not repeat.
					lastValues.put(data[6], data[2]);
					if (callback != null) {
						callback.onDataChanged();
					}
					Animation animation;
					if(animations.get(data[6]) != null) {
						animation = animations.get(data[6]);
					} else {
						animation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_down);
						// The loaded animation's duration is overridden to 500 ms before it is
						// cached.
						animation.setDuration(500);
						animations.put(data[6], animation);
					}
					rowHolder.priceView.startAnimation(animation);
					rowHolder.changeView.startAnimation(animation);
					rowHolder.priceView.setText(data[2]);
					rowHolder.changeView.setText(data[3]);
				} else {
					rowHolder.priceView.setText(data[2]);
					rowHolder.changeView.setText(data[3]);
				}
			} else {
				lastValues.put(data[6], data[2]);
				rowHolder.priceView.setText(data[2]);
				rowHolder.changeView.setText(data[3]);
			}


			// set stock name color with tier
			rowHolder.nameView.setTextColor(UiHelper.getTierTextColor(context, Integer.parseInt(data[1])));

			// Applied after the tier color so that, when DateFormatter.isSuspended holds for [7], the suspended color
			// wins.
			if (DateFormatter.isSuspended(data[7])) {
				// set stock name color indicating stopped state
				rowHolder.nameView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.supended_text_color));
			}

			// A price of exactly "0.000" means no last price: the fallback in index 8 is shown, or
			// "-" when that is also "0.000", and both columns use the unchanged colour. Otherwise
			// index 5 is parsed as an integer, and its sign picks the down, up or unchanged
			// colour.
			if(!data[2].equals("0.000")) {
				if (Integer.parseInt(data[5]) < 0) {
					rowHolder.priceView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
					rowHolder.changeView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
				} else if (Integer.parseInt(data[5]) > 0) {
					rowHolder.priceView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
					rowHolder.changeView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
				} else {
					rowHolder.priceView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
					rowHolder.changeView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
				}
			} else {

				if(!data[8].equals("0.000")) {
					rowHolder.priceView.setText(data[8]);
				} else {
					rowHolder.priceView.setText("-");
				}

				rowHolder.priceView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
				rowHolder.changeView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
				rowHolder.changeView.setText("-");
			}

			// checks if change is set to -
			if (rowHolder.changeView.getText().equals("-")) {
				rowHolder.changeView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
			}

		} else if(data[4].equals(context.getString(R.string.type_vieworders))) {
			rowHolder.nameView.setText(data[0]);
			// View-order rows pass the value through DateFormatter.formatNumber and get the tier
			// colour only. No change colouring applies to them.
			rowHolder.priceView.setText(DateFormatter.formatNumber(data[2]));
			rowHolder.changeView.setText(data[3]);

			rowHolder.nameView.setTextColor(UiHelper.getTierTextColor(context, Integer.parseInt(data[1])));

		} else if(data[4].equals(context.getString(R.string.type_portfolio))) {

			// Portfolio rows treat an empty tier as suspended. They use index 6, not 7, as the
			// suspension input, and skip that check when it is empty.
			rowHolder.nameView.setText(data[0]);
			rowHolder.priceView.setText(data[2]);
			rowHolder.changeView.setText(data[3]);

			// sets tier color
			if(!data[1].equals("")){
				rowHolder.nameView.setTextColor(UiHelper.getTierTextColor(context, Integer.parseInt(data[1])));
			} else {
				rowHolder.nameView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.supended_text_color));
			}

			if (!data[6].equals("") && DateFormatter.isSuspended(data[6])) {
				rowHolder.nameView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.supended_text_color));
			}
			// Change colour comes from the text: a minus sign means down, a leading 0 means
			// unchanged, anything else means up. So "-1.20" is down, "0.00" is unchanged and
			// "3.10" is up. Without a minus, the first character must be a digit or parseInt
			// throws.
			if(data[3] != null && !data[3].equals("") ) {
				if(data[3].contains("-") || Integer.parseInt(data[3].substring(0,1)) == 0){
                    if(data[3].contains("-")) {
                        rowHolder.changeView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                    }else{
                        rowHolder.changeView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
                    }
                }else{
					rowHolder.changeView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
				}
			}

		}

		return convertView;

	}

	/**
	 * Called from favourite rows when a shown price changes, after the new value has been stored.
	 */
	public interface ChangeListener {
		void onDataChanged();
	}
}
