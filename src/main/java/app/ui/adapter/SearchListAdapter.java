/*
 * Lists stock search results as rows with a name, a code and a checkbox. getView recycles rows
 * through a SearchViewHolder tag, and on every bind it sets fresh click listeners that capture the
 * row's position. Check marks live in checkedStates, indexed like stocks, rather than in the
 * views, because recycled checkboxes are rebound to other positions. A row click passes a stock to
 * the search fragment's selection listener through the callbacks field.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.util.DateFormatter;
import app.request.model.StockInfo;
import app.session2.UiHelper;
import app.ui.listeners.SearchCallback;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    public interface SearchCallbacks {

    }

    public LayoutInflater inflater;
    public Context context;
    public List<StockInfo> stocks;
    public List<Boolean> checkedStates;
    /**
     * This must hold a SearchCallback before any row is clicked, since the row click casts it to
     * that type and reads its fragment.
     */
    public SearchCallbacks callbacks;

    public SearchListAdapter(Context context, LayoutInflater inflater, List<StockInfo> stocks) {
        this.context = context;
        this.stocks = stocks;
        this.inflater = inflater;

        this.initCheckedStates();
    }

    /**
     * Resets every row to unchecked and sizes the list to stocks as it is at call time. If stocks
     * grows, call this again before drawing, or checkedStates.get(position) goes out of range.
     */
    public final void initCheckedStates() {
        this.checkedStates = new ArrayList<Boolean>();

        for (int i = 0; i < this.stocks.size(); i++) {
            this.checkedStates.add(false);
        }
    }

    @Override
    public int getCount() {
        return this.stocks.size();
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
    public View getView(final int position, View view, ViewGroup parent) {
        SearchViewHolder viewHolder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.search_item, parent, false);
            viewHolder = new SearchViewHolder();
            viewHolder.nameView = view.findViewById(R.id.stkName);
            viewHolder.codeView = view.findViewById(R.id.stkCode);
            viewHolder.checkBox = view.findViewById(R.id.btnCheck);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) view.getTag();
        }

        // The click reads the stock at this position from the fragment's searchResults, not from
        // this adapter's stocks list, and does nothing when the fragment has no listener.
        view.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hand the selected stock to the search fragment's listener
                SearchCallback resultListener = (SearchCallback) callbacks;
                StockInfo stock = resultListener.fragment.searchResults.get(position);
                SearchFragment.SelectionListener listener = resultListener.fragment.listener;

                if (listener != null) {
                    listener.onStockSelected(stock);
                }
            }
        });

        viewHolder.checkBox.setTag(position);
        // setChecked restores the stored state without firing the click listener, so restoring
        // never writes back. The listener is replaced on each bind, so a recycled box updates its
        // new position.
        viewHolder.checkBox.setChecked(this.checkedStates.get(position));
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();

                if (checked) {
                    checkedStates.set(position, true);
                } else {
                    checkedStates.set(position, false);
                }
            }
        });

        StockInfo stock = this.stocks.get(position);
        viewHolder.nameView.setText(stock.stockName);
        viewHolder.codeView.setText(stock.stockCode);

        // Suspended stocks take the suspended colour for both texts. Otherwise marketCode must be
        // an integer string, or Integer.parseInt throws.
        if (DateFormatter.isSuspended(stock.statusCode)) {
            viewHolder.codeView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.supended_text_color));
            viewHolder.nameView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.supended_text_color));
        } else {
            viewHolder.nameView.setTextColor(UiHelper.getTierTextColor(this.context, Integer.parseInt(stock.marketCode)));
            viewHolder.codeView.setTextColor(UiHelper.getTierTextColor(this.context, Integer.parseInt(stock.marketCode)));
        }

        return view;
    }

    public class SearchViewHolder {
        public TextView nameView;
        public TextView codeView;
        public CheckBox checkBox;
    }
}
