/*
 * Draws portfolio rows into recycled row views held by a PortfolioViewHolder; each row is a
 * String[] whose columns sit at the PortfoliosFragment index constants. getView fills the name,
 * average price, quantity, last price and unrealised gain fields. It then applies colour rules in
 * order, so later rules override earlier ones: tier or suspended colour for the name, sign of the
 * gain percent, a zero-gain reset, last price against the reference price, and finally a zero
 * quantity. The lastPrices map lives across calls and across setItems, keyed by the
 * COL_LAST_PRICE_KEY column; it holds the last price seen for each key, so a changed price plays a
 * slide-down animation. setItems must run before the list asks for rows, since items stays null
 * until then.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.DateFormatter;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.PortfoliosFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each row is a String[] read by the PortfoliosFragment index constants.
 */
public class PortfolioListAdapter extends BaseAdapter {

    public Context context;
    public List<String[]> items;

    // A map to hold last price values for animation purposes
    public Map<String, String> lastPrices = new HashMap<String, String>();

    /**
     * Sets the list of portfolios
     * @param items list of portfolios
     */
    public void setItems(List<String[]> items) {
        // The held list is reused, cleared and then refilled by addAll. The argument must be a
        // different list from the one held, because clear runs first and would empty it. No
        // notifyDataSetChanged is called here, so the caller triggers the redraw.
        if (this.items == null) {
            this.items = new ArrayList<String[]>();
        } else {
            this.items.clear();
        }

        this.items.addAll(items);
    }

    /**
     * Creates the portfolio adapter
     * @param context context
     */
    public PortfolioListAdapter(Context context) {
        this.context = context;
    }

    /**
     * @return the size of the portfolio list
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * @return null
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * {@inheritDoc}
     * @return 0
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        PortfolioViewHolder viewHolder = null;

        String[] item = items.get(position);

        // Cache the row views in a view holder
        if (convertView == null) {
            LayoutInflater inflater;
            inflater = LayoutInflater.from(this.context);
            view = inflater.inflate(R.layout.portfolios_list_item, parent, false);

            viewHolder = new PortfolioViewHolder();
            viewHolder.nameView = view.findViewById(R.id.portfolios_list_item_name);
            viewHolder.avgPriceView = view.findViewById(R.id.avg_price);
            viewHolder.qtyView = view.findViewById(R.id.qty_on_hand);
            viewHolder.lastPriceView = view.findViewById(R.id.last_price);
            viewHolder.uplPriceView = view.findViewById(R.id.portfolio_list_item_upl_price);
            viewHolder.uplRateView = view.findViewById(R.id.portfolio_list_item_upl_rate);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PortfolioViewHolder) view.getTag();
        }

        // Stock name
        viewHolder.nameView.setText(item[PortfoliosFragment.COL_NAME]);

        // COL_TIER must be empty or an integer string, or parseInt throws.
        if (item[PortfoliosFragment.COL_TIER] != null && !item[PortfoliosFragment.COL_TIER].equals("")) {
            viewHolder.nameView.setTextColor(UiHelper.getTierTextColor(this.context, Integer.parseInt(item[PortfoliosFragment.COL_TIER])));
        } else {
            viewHolder.nameView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.supended_text_color));
        }

        // Average price
        viewHolder.avgPriceView.setText(item[PortfoliosFragment.COL_AVG_PRICE]);

        // Quantity on hand
        viewHolder.qtyView.setText(DateFormatter.formatNumber(item[PortfoliosFragment.COL_QUANTITY]));

        // Last price
        if (lastPrices.get(item[PortfoliosFragment.COL_LAST_PRICE_KEY]) != null && lastPrices.get(item[PortfoliosFragment.COL_LAST_PRICE_KEY]).length() > 0) {
            // Only reached when the key already has a stored price. That string is the baseline
            // for change detection and must parse as a float.
            String prevLastPrice = lastPrices.get(item[PortfoliosFragment.COL_LAST_PRICE_KEY]);

            // Example: a stored "10.500" and a new "10.600" differ as floats, so the map takes
            // "10.600" and the last price slides down over 500 ms. A new "10.50" equals "10.500"
            // as a float and plays nothing. An empty or "0.000" new price leaves the baseline
            // unchanged.
            if (!item[PortfoliosFragment.COL_LAST_PRICE].equals("") && !item[PortfoliosFragment.COL_LAST_PRICE].equals("0.000") && Float.parseFloat(prevLastPrice) != Float.parseFloat(item[PortfoliosFragment.COL_LAST_PRICE])) {
                lastPrices.put(item[PortfoliosFragment.COL_LAST_PRICE_KEY], item[PortfoliosFragment.COL_LAST_PRICE]);

                Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.anim_slide_down);
                animation.setDuration(500);
                viewHolder.lastPriceView.startAnimation(animation);
            }
        } else {
            // First sight of this key stores a baseline without animating, so a row's first draw
            // never plays the slide.
            if (!item[PortfoliosFragment.COL_LAST_PRICE].equals("") && !item[PortfoliosFragment.COL_LAST_PRICE].equals("0.000")) {
                lastPrices.put(item[PortfoliosFragment.COL_LAST_PRICE_KEY], item[PortfoliosFragment.COL_LAST_PRICE]);
            } else {
                // With no usable COL_LAST_PRICE value, COL_PREV_CLOSE becomes the baseline. If that is
                // empty too, the next draw takes this branch again.
                lastPrices.put(item[PortfoliosFragment.COL_LAST_PRICE_KEY], item[PortfoliosFragment.COL_PREV_CLOSE]);
            }
        }

        // An empty last price shows the previous close instead. A "0.000" price is shown as it is
        // here and replaced further down.
        if (!item[PortfoliosFragment.COL_LAST_PRICE].equals("")) {
            viewHolder.lastPriceView.setText(item[PortfoliosFragment.COL_LAST_PRICE]);
        } else {
            viewHolder.lastPriceView.setText(item[PortfoliosFragment.COL_PREV_CLOSE]);
        }

        // Unrealised Price
        viewHolder.uplPriceView.setText(item[PortfoliosFragment.COL_GAIN_LOSS]);

        // Unrealised Rate
        viewHolder.uplRateView.setText(item[PortfoliosFragment.COL_GAIN_PERCENT]);

        // Set foreground color for unrealised Price and rate
        if (item[PortfoliosFragment.COL_GAIN_PERCENT].contains("+")) {
            // The sign is read from the percent text: "+2.5%" takes the up colour, "-1.2%" the
            // down colour, and any other text the unchanged colour.
            viewHolder.uplPriceView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
            viewHolder.uplRateView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
        } else if (item[PortfoliosFragment.COL_GAIN_PERCENT].contains("-")) {
            viewHolder.uplPriceView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
            viewHolder.uplRateView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
        } else {
            viewHolder.uplPriceView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
            viewHolder.uplRateView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
        }

        // Runs after the sign colouring so that an empty or "0" gain/loss resets the text to zero
        // and uses the unchanged colour.
        if (item[PortfoliosFragment.COL_GAIN_LOSS].equals("0") || item[PortfoliosFragment.COL_GAIN_LOSS].equals("")) {
            viewHolder.uplPriceView.setText("0.00");
            viewHolder.uplRateView.setText("0.00%");
            viewHolder.uplPriceView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
            viewHolder.uplRateView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
        }

        // If market is closed or suspended
        if (DateFormatter.isSuspended(item[10])) {
            // Stock name colour
            viewHolder.nameView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.supended_text_color));
        }

        // Last price colour
        if (!item[PortfoliosFragment.COL_LAST_PRICE].equals("") && Double.parseDouble(item[PortfoliosFragment.COL_LAST_PRICE]) != 0) {
            // Reached only for a non-empty last price that parses to a non-zero number; a
            // non-numeric value throws in the test above. If COL_REF_PRICE is null or empty, no
            // colour is set here.
            if (item[PortfoliosFragment.COL_LAST_PRICE] != null && item[PortfoliosFragment.COL_LAST_PRICE].length() > 0) {
                if (item[PortfoliosFragment.COL_REF_PRICE] != null && item[PortfoliosFragment.COL_REF_PRICE].length() > 0) {
                    // The colour shows COL_LAST_PRICE compared with COL_REF_PRICE: equal, higher or lower.
                    if (Double.parseDouble(item[PortfoliosFragment.COL_LAST_PRICE]) == Double.parseDouble(item[PortfoliosFragment.COL_REF_PRICE])) {
                        viewHolder.lastPriceView.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.unchange_text_color));
                    } else if (Double.parseDouble(item[PortfoliosFragment.COL_LAST_PRICE]) > Double.parseDouble(item[PortfoliosFragment.COL_REF_PRICE])) {
                        // Example: a last price of "10.60" against a reference of "10.50" takes
                        // the up colour; "10.40" would take the down colour.
                        viewHolder.lastPriceView.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.up_text_color));
                    } else {
                        viewHolder.lastPriceView.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.down_text_color));
                    }
                }
            }
        } else {
            // Here the last price is empty or numerically zero. Example: "0.000" was shown above,
            // and a previous close of "9.800" now replaces it; the colour is always the unchanged
            // one.
            if (item[PortfoliosFragment.COL_PREV_CLOSE] != null && !item[PortfoliosFragment.COL_PREV_CLOSE].equals("")) {
                viewHolder.lastPriceView.setText(item[PortfoliosFragment.COL_PREV_CLOSE]);
            }

            viewHolder.lastPriceView.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.unchange_text_color));
        }

        // If there is no quantity, use the unchanged colour
        if (Integer.parseInt(item[PortfoliosFragment.COL_QUANTITY]) == 0) {
            // This runs last, so a zero holding shows the last price in the unchanged colour
            // whatever the reference comparison chose. The quantity must be an integer string, or
            // Integer.parseInt throws; formatNumber above receives the same raw string.
            viewHolder.lastPriceView.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.unchange_text_color));
        }

        return view;
    }

    /**
     * Contains the reference to widgets for a portfolio item
     */
    public class PortfolioViewHolder {
        public TextView nameView;
        public TextView avgPriceView;
        public TextView qtyView;
        public TextView lastPriceView;
        public TextView uplPriceView;
        public TextView uplRateView;
    }
}
