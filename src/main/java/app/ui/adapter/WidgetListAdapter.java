/*
 * Builds the dashboard's list of widgets. Each map in rows describes one widget, and the last
 * position is always an add-widget cell with its own layout. For a widget row, getView fills the
 * title and column headers by type, then attaches a nested StockListAdapter cached in adapters
 * under that widget's id. It refreshes that adapter from stockLists, which is keyed by the same
 * id. Favourites merge, view orders replace and portfolios set their lists, using the three
 * StockListAdapter entry points. Clicks and removals go to listener, which is cast to
 * DashboardRefreshListener at each use, so it must be of that type.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.DashboardFragment.DashboardRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetListAdapter extends BaseAdapter {

	public List<Map<String, String>> rows;
	/**
	 * Nested adapters keyed by favourite group id, view order id or portfolio id. They are kept
	 * across getView calls, so price memory and animations survive rebinding.
	 */
	public Map<String, StockListAdapter> adapters;
	/**
	 * Row data per widget id, filled by callers and read on each bind. A missing entry leaves the
	 * nested adapter's rows untouched.
	 */
	public Map<String, List<String[]>> stockLists;
	public LayoutInflater inflater;
	public Context context;
	/**
	 * Holder of the most recent bind, overwritten by every getView call. Listeners that need it
	 * later take their own final copy.
	 */
	public WidgetHolder holder;
	public WidgetActionListener listener;
	
	public WidgetListAdapter(Context context, LayoutInflater inflater, List<Map<String, String>> rows){
		this.inflater = inflater;
		this.rows = rows;
		this.context = context;
		this.adapters = new HashMap<>();
		this.stockLists = new HashMap<>();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int i, View convertView, final ViewGroup parent) {

		View view = convertView;
		// View type 1 is the add cell. Its holder has no views set, so the titleView check below
		// skips all binding for it.
		final int type = getItemViewType(i);

		if (view != null) {

			switch (type) {

				case 0:

					holder = (WidgetHolder) view.getTag();

					break;
				case 1:

					holder = (WidgetHolder) view.getTag();

					break;

				default:

					break;
			}

		} else {

			switch (type) {

				case 0:

					LayoutInflater inflater = this.inflater;
					view = inflater.inflate(R.layout.widget_list_item, parent, false);

					holder = new WidgetHolder();

					holder.itemList = (ListView) view.findViewById(R.id.itemList);
					holder.closeButton = (ImageView) view.findViewById(R.id.close);
					holder.header1View = (TextView) view.findViewById(R.id.header1);
					holder.header2View = (TextView) view.findViewById(R.id.header2);
					holder.header3View = (TextView) view.findViewById(R.id.header3);
					holder.titleView = (TextView) view.findViewById(R.id.widgetTitle);
					holder.widgetContainer = (RelativeLayout) view.findViewById(R.id.widget_container);

					view.setTag(holder);

					break;
				case 1:

					// The add layout still gets an empty holder, so a recycled add cell has a tag
					// to read back.
					view = this.inflater.inflate(R.layout.widget_list_item_add, parent, false);
					holder = new WidgetHolder();
					view.setTag(holder);

					break;

				default:

					break;
			}

		}

		final Map<String, String> item = rows.get(i);

		if(holder != null && holder.titleView != null) {

			holder.closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					if(listener != null) {
						// Removal evicts the cached nested adapter under the key for its type. For
						// view orders and portfolios the listener receives an empty group id.
						if (item.get(context.getString(R.string.fav_type)).equals(context.getString(R.string.type_favorite))) {
							((DashboardRefreshListener) listener).onWidgetRemove(item.get(context.getString(R.string.fav_type)), item.get(context.getString(R.string.fav_group_id)));
							adapters.remove(item.get(context.getString(R.string.fav_group_id)));
						}else if (item.get(context.getString(R.string.fav_type)).equals(context.getString(R.string.type_vieworders)) ||
								  item.get(context.getString(R.string.fav_type)).equals(context.getString(R.string.type_portfolio))) {
							((DashboardRefreshListener) listener).onWidgetRemove(item.get(context.getString(R.string.fav_type)), "");

							if(item.get(context.getString(R.string.fav_type)).equals(context.getString(R.string.type_vieworders))) {
								adapters.remove(item.get(context.getString(R.string.view_order_id)));
							}else{
								adapters.remove(item.get(context.getString(R.string.portfolio_id)));
							}
						}
					}

				}
			});

			holder.widgetContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on the container and on any nested list item both report the widget
					// position and its type.
					if(listener != null) {
						((DashboardRefreshListener) listener).onWidgetClick(i, item.get(context.getString(R.string.fav_type)));
					}
				}
			});

			holder.itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(listener != null) {
						((DashboardRefreshListener) listener).onWidgetClick(i, item.get(context.getString(R.string.fav_type)));
					}
				}
			});

			if (item.get(context.getString(R.string.fav_type)).equals(context.getString(R.string.type_favorite))) {

				String favName = item.get(context.getString(R.string.fav_group_name));
				// Names over 20 characters are cut to 20 plus "...". A 25-character name shows its
				// first 20 characters followed by the ellipsis.
				if(favName.length() > 20) {
					favName = favName.substring(0, 20) + "...";
				}

				String title = context.getString(R.string.favorites) + " (" + favName + ")";

				holder.titleView.setText(title);
				holder.header1View.setText(context.getString(R.string.stock_name));
				holder.header2View.setText(context.getString(R.string.last));
				holder.header3View.setText(context.getString(R.string.change));

				StockListAdapter adapter;

				// An existing adapter has the latest stock list merged into it, which keeps its
				// price memory. A new adapter is merged the same way and then cached.
				if (adapters.get(item.get(context.getString(R.string.fav_group_id))) != null) {
					adapter = adapters.get(item.get(context.getString(R.string.fav_group_id)));
					if (stockLists.get(item.get(context.getString(R.string.fav_group_id))) != null) {
						adapter.mergeRows(stockLists.get(item.get(context.getString(R.string.fav_group_id))));
					}
				} else {
					// Copied into a final local because the holder field changes with every bind.
					final WidgetHolder favHolder = holder;
					adapter = new StockListAdapter(inflater, context, new StockListAdapter.ChangeListener() {
						@Override
						public void onDataChanged() {
							if (favHolder != null && favHolder.itemList != null) {
								favHolder.itemList.invalidateViews();
							}
							// Favourite price changes also invalidate the dashboard list, reached
							// through the listener. The listener must therefore be set before a
							// price change arrives.
							if (((DashboardRefreshListener) listener).dashboard.listView != null) {
								((DashboardRefreshListener) listener).dashboard.listView.invalidateViews();
							}
						}
					});

					if (stockLists.get(item.get(context.getString(R.string.fav_group_id))) != null) {
						adapter.mergeRows(stockLists.get(item.get(context.getString(R.string.fav_group_id))));
					}

					adapters.put(item.get(context.getString(R.string.fav_group_id)), adapter);
				}

				holder.itemList.setAdapter(adapter);

			} else if (item.get(context.getString(R.string.fav_type)).equals(context.getString(R.string.type_vieworders))) {

				String viewOrderName = item.get(context.getString(R.string.view_order_name));

				holder.titleView.setText(viewOrderName);
				holder.header1View.setText(context.getString(R.string.stock_name));
				holder.header2View.setText(context.getString(R.string.quantity));
				holder.header3View.setText(context.getString(R.string.status));

				StockListAdapter adapter;

				if (adapters.get(item.get(context.getString(R.string.view_order_id))) != null) {
					adapter = adapters.get(item.get(context.getString(R.string.view_order_id)));
					if (stockLists.get(item.get(context.getString(R.string.view_order_id))) != null) {
						// View orders replace the whole list on each bind, with no five-row cap
						// and no sorting.
						adapter.replaceRows(stockLists.get(item.get(context.getString(R.string.view_order_id))));
					}
				} else {
					final WidgetHolder orderHolder = holder;
					adapter = new StockListAdapter(inflater, context, new StockListAdapter.ChangeListener() {
						@Override
						public void onDataChanged() {
							if (orderHolder != null && orderHolder.itemList != null) {
								orderHolder.itemList.invalidateViews();
							}
						}
					});

					if (stockLists.get(item.get(context.getString(R.string.view_order_id))) != null) {
						adapter.replaceRows(stockLists.get(item.get(context.getString(R.string.view_order_id))));
					}

					adapters.put(item.get(context.getString(R.string.view_order_id)), adapter);
				}
				holder.itemList.setAdapter(adapter);

			} else if (item.get(context.getString(R.string.fav_type)).equals(context.getString(R.string.type_portfolio))) {

				String portfolioName = item.get(context.getString(R.string.portfolio_name));

				holder.titleView.setText(portfolioName);
				holder.header1View.setText(context.getString(R.string.stock_name));
				holder.header2View.setText(context.getString(R.string.avg_price));
				holder.header3View.setText(context.getString(R.string.profit_lost));
				StockListAdapter adapter;

				if (adapters.get(item.get(context.getString(R.string.portfolio_id))) != null) {
					adapter = adapters.get(item.get(context.getString(R.string.portfolio_id)));
					if (stockLists.get(item.get(context.getString(R.string.portfolio_id))) != null) {
						// Portfolio lists are replaced through setRows, which ignores a null list.
						adapter.setRows(stockLists.get(item.get(context.getString(R.string.portfolio_id))));
					}
				} else {
					final WidgetHolder portfolioHolder = holder;
					adapter = new StockListAdapter(inflater, context, new StockListAdapter.ChangeListener() {
						@Override
						public void onDataChanged() {
							if (portfolioHolder != null && portfolioHolder.itemList != null) {
								portfolioHolder.itemList.invalidateViews();
							}
						}
					});

					if (stockLists.get(item.get(context.getString(R.string.portfolio_id))) != null) {
						adapter.setRows(stockLists.get(item.get(context.getString(R.string.portfolio_id))));
					}

					adapters.put(item.get(context.getString(R.string.portfolio_id)), adapter);
				}
				holder.itemList.setAdapter(adapter);

			}

		}
		return view;
	}

	public static class WidgetHolder {

		public ListView itemList;

		public ImageView closeButton;
		public TextView titleView, header1View, header2View, header3View;
		public RelativeLayout widgetContainer;

	}

	@Override
	public int getViewTypeCount() {
		// Two view types, so that widget and add layouts are recycled separately.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// With three rows, positions 0 and 1 are widgets and position 2 is the add cell. With a
		// single row, only the add cell shows.
		if (position == rows.size() - 1) {
			return 1;
		} else {
			return 0;
		}
	}

	public interface WidgetActionListener {

	}

}
