/*
 * Fills list rows with news entries held as ObservableStore objects, reading each field by a key
 * string taken from the app's string resources. getView inflates a row once, keeps its four
 * TextViews in a NewsViewHolder stored as the view's tag, and refills and recolours them on each
 * reuse. A row has two layouts: with a stock name it shows the name, then " - " and the title;
 * without one, the title takes the name slot. The name colour comes from the sector code's tier, a
 * default theme colour, or the suspended colour when DateFormatter.isSuspended accepts the status.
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
import app.model.ObservableStore;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    public List<ObservableStore> newsItems;

    public void setNewsItems(List<ObservableStore> newsItems) {
        // A new list takes the items, so the argument may be the held list itself, and the list
        // that the constructor stored (the caller's own) is left as it was.
        this.newsItems = new ArrayList<ObservableStore>(newsItems);
        notifyDataSetChanged();
    }

    public NewsListAdapter(LayoutInflater inflater, List<ObservableStore> newsItems, Context context) {
        this.inflater = inflater;
        this.newsItems = newsItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view never calls getItem or getView while the
        // list is null.
        if (newsItems != null) {
            return newsItems.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int i) {
        return newsItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        NewsViewHolder viewHolder = null;

        if (view == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params,
            // and the list view attaches the row itself.
            view = (View) inflater.inflate(R.layout.dashboard_news_item, parent, false);

            viewHolder = new NewsViewHolder();
            viewHolder.dateView = view.findViewById(R.id.lblDate);
            viewHolder.stockNameView = view.findViewById(R.id.dashboard_news_item_stock_name);

            viewHolder.titleView = view.findViewById(R.id.dashboard_news_item_title);
            viewHolder.providerView = view.findViewById(R.id.stock_news_item_provider);
            view.setTag(viewHolder);
        } else {
            // A recycled row still carries the holder set when it was inflated, so the
            // findViewById lookups are not repeated.
            viewHolder = (NewsViewHolder) view.getTag();
        }

        ObservableStore observable = newsItems.get(index);

        // Set row contents
        viewHolder.dateView.setText(observable.getString(this.context.getString(R.string.key_date)));

        // Example: the name "ABC" and the title "Profit <b>up</b>" give "ABC" and " - Profit up".
        // Appending the parsed HTML to a StringBuilder and calling toString keeps the text but
        // drops its styling, while the else branch keeps the styled title. A null or empty name
        // puts the title in the name slot and clears the title view, so a recycled row loses its
        // old title.
        if (observable.getString(this.context.getString(R.string.key_stock_name)) != null && !observable.getString(this.context.getString(R.string.key_stock_name)).equals("")) {
            // Display stock name and append subject
            viewHolder.stockNameView.setText(observable.getString(this.context.getString(R.string.key_stock_name)));
            viewHolder.titleView.setText(new StringBuilder(" - ").append(Html.fromHtml(observable.getString(this.context.getString(R.string.key_title)))).toString());
        } else {
            viewHolder.stockNameView.setText(Html.fromHtml(observable.getString(this.context.getString(R.string.key_title))));
            viewHolder.titleView.setText("");
        }

        viewHolder.providerView.setText(observable.getString(this.context.getString(R.string.key_provider)));

        // Every path below sets the name colour, so a recycled row never keeps the colour of the
        // entry it showed before.
        if (observable.getString(this.context.getString(R.string.key_stock_name)) != null && !observable.getString(this.context.getString(R.string.key_stock_name)).equals("")) {
            if (observable.getString(this.context.getString(R.string.key_sector_code)) != null && !observable.getString(this.context.getString(R.string.key_sector_code)).equals("")) {
                // The sector code must be an integer string, or Integer.parseInt throws.
                viewHolder.stockNameView.setTextColor(UiHelper.getTierTextColor(this.context, Integer.parseInt(observable.getString(this.context.getString(R.string.key_sector_code)))));
            } else {
                viewHolder.stockNameView.setTextColor(UiHelper.resolveThemeAttr(view.getContext(), R.attr.text_color1));
            }

            // If market is closed or suspended
            if (observable.getString(this.context.getString(R.string.key_status)) != null && !observable.getString(this.context.getString(R.string.key_status)).equals("")) {
                // This runs after the tier colour is set, so a suspended status overrides it.
                // Entries with no stock name never get the suspended colour.
                if (DateFormatter.isSuspended(observable.getString(this.context.getString(R.string.key_status)))) {
                    viewHolder.stockNameView.setTextColor(UiHelper.resolveThemeAttr(view.getContext(), R.attr.supended_text_color));
                }
            }
        } else {
            viewHolder.stockNameView.setTextColor(UiHelper.resolveThemeAttr(view.getContext(), R.attr.text_color1));
        }

        return view;
    }

    /**
     * Contains the reference to widgets for a news item
     */
    public class NewsViewHolder {
        public TextView dateView;
        public TextView stockNameView;
        public TextView titleView;
        public TextView providerView;
    }
}
