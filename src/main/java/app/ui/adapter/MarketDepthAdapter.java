/*
 * Shows a market depth table where each row pairs the bid and ask entries at the same index, with
 * volume, price and transaction count per side. Row count comes from the public count field, not
 * from the lists. The caller therefore sets count, bidRows, askRows and referencePrice before the
 * list draws. Prices are colored against referencePrice, and volumes get a fixed volume color.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.session2.UiHelper;

import app.util.DateFormatter;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.Map;

public class MarketDepthAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    /**
     * Starts at 0, so the list shows nothing until a caller sets it; a value above both list sizes
     * yields blank rows at the end.
     */
    public int count = 0;
    /**
     * Each map must hold "qty", "price" and "total_trx"; the values are unboxed into int, so a
     * missing key throws NullPointerException. Both lists must be non-null once count is above
     * zero.
     */
    public ArrayList<Map<String, Integer>> bidRows;
    public ArrayList<Map<String, Integer>> askRows;
    /**
     * Defaults to 0, so until it is set, every positive price is colored up.
     */
    public int referencePrice;

    public MarketDepthAdapter(Context context, LayoutInflater inflater) {
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return placeholders; rows are read from bidRows and askRows
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepthHolder holder;
        View view;
        // convertView is reused with its DepthHolder tag, so every text field is rewritten or
        // cleared below on each call.
        if (convertView == null) {
            holder = new DepthHolder();
            view = inflater.inflate(R.layout.market_depth_list_item, parent, false);
            holder.buyPrice = (TextView) view.findViewById(R.id.buyPrice);
            holder.sellPrice = (TextView) view.findViewById(R.id.sellPrice);
            holder.buyTrans = (TextView) view.findViewById(R.id.buyTrans);
            holder.sellTrans = (TextView) view.findViewById(R.id.sellTrans);
            holder.buyVol = (TextView) view.findViewById(R.id.buyVol);
            holder.sellVol = (TextView) view.findViewById(R.id.sellVol);
            view.setTag(holder);
        } else {
            holder = (DepthHolder) convertView.getTag();
            view = convertView;
        }

        // Each side is written only while its position is inside that list, so one side can have
        // more rows than the other and the shorter side's views are cleared.
        int buyVol;
        int buyPrice;
        int buyTransactions;
        int sellVol;
        int sellPrice;
        int sellTransactions;

        if (position < bidRows.size()) {
            Map<String, Integer> bidRow = bidRows.get(position);
            buyVol = bidRow.get("qty");
            buyPrice = bidRow.get("price");
            buyTransactions = bidRow.get("total_trx");

            // Volume is formatted from its decimal string with 0 decimal places; price goes
            // through formatPrice, and the transaction count is shown as a plain number.
            holder.buyVol.setText(DateFormatter.formatNumber(String.valueOf(buyVol), 0));
            holder.buyPrice.setText(DateFormatter.formatPrice(buyPrice));
            holder.buyTrans.setText(String.valueOf(buyTransactions));

            // A nonzero price is colored against referencePrice, e.g. with referencePrice 150: 152 up, 148
            // down, 150 unchanged; a zero price gets text_color1 and skips the comparison.
            if (buyPrice != 0) {
                if (buyPrice > referencePrice) {
                    holder.buyPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
                } else if (buyPrice < referencePrice) {
                    holder.buyPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                } else {
                    holder.buyPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
                }
            } else {
                holder.buyPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.text_color1));
            }

            // The volume color is the same for every filled row, whatever the price.
            holder.buyVol.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.vol_text_color));
        } else {
            // Only the text is cleared; the price and volume colors keep whatever an earlier row
            // set, which does not show on empty text.
            holder.buyVol.setText("");
            holder.buyPrice.setText("");
            holder.buyTrans.setText("");
        }

        // The ask side is handled independently of the bid side, so a row past the end of bidRows
        // can still show an ask.
        if (position < askRows.size()) {
            Map<String, Integer> askRow = askRows.get(position);
            sellVol = askRow.get("qty");
            sellPrice = askRow.get("price");
            sellTransactions = askRow.get("total_trx");
            holder.sellVol.setText(DateFormatter.formatNumber(String.valueOf(sellVol), 0));
            holder.sellPrice.setText(DateFormatter.formatPrice(sellPrice));
            holder.sellTrans.setText(String.valueOf(sellTransactions));

            // Same coloring as the buy side: a zero price is not compared with referencePrice.
            if (sellPrice != 0) {
                if (sellPrice > referencePrice) {
                    holder.sellPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
                } else if (sellPrice < referencePrice) {
                    holder.sellPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                } else {
                    holder.sellPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
                }
            } else {
                holder.sellPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.text_color1));
            }
            holder.sellVol.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.vol_text_color));
        } else {
            holder.sellVol.setText("");
            holder.sellPrice.setText("");
            holder.sellTrans.setText("");
        }

        return view;
    }

    public class DepthHolder {
        public TextView buyPrice;
        public TextView sellPrice;
        public TextView buyTrans;
        public TextView sellTrans;
        public TextView buyVol;
        public TextView sellVol;
    }
}
