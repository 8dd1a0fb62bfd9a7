/*
 * Binds a list of ObservableStore entries to rows showing a stock name and code. The rows are
 * coloured by tier or, when the whole adapter was built as suspended, by the theme's suspended
 * colour. items is a public field the constructor never sets, so it must be assigned before the
 * RecyclerView asks for getItemCount. Each bind installs fresh click listeners on the favourite
 * button and on the code and name containers. Recycled holders therefore never keep a previous
 * row's item or position.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;
import app.model.ObservableStore;
import app.session2.UiHelper;

import java.util.List;

public class MarketSummaryAdapter2 extends RecyclerView.Adapter {
    public Context context;
    public SummaryListener listener;
    public List<ObservableStore> items;
    /**
     * Fixed at construction and applied to every row, not per item.
     */
    public boolean suspended;

    public MarketSummaryAdapter2(Context context, boolean suspended) {
        this.context = context;
        this.suspended = suspended;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.mkt_summary_detail_list_item, parent, false);
        return new SummaryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        SummaryViewHolder vh = (SummaryViewHolder)holder;

        // gets item from position
        ObservableStore item = items.get(position);

        // set stock name
        vh.stockName.setText(item.getString("3"));

        // set stock code
        vh.stockCode.setText(item.getString("2"));

        // Key "6" must hold an integer string. It is parsed even in the suspended case, so a
        // non-numeric value throws in either branch.
        int tier = Integer.parseInt(item.getString("6"));

        if (suspended) {
            // stock has been suspended
            vh.stockCode.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.supended_text_color));
            vh.stockName.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.supended_text_color));
        } else {
            // stock is not suspended
            vh.stockCode.setTextColor(UiHelper.getTierTextColor(context, tier));
            vh.stockName.setTextColor(UiHelper.getTierTextColor(context, tier));
        }

        vh.favButton.setOnClickListener(new SummaryClickListener(this, item));
        // These two listeners receive the position rather than the item, so they carry the index
        // at bind time. The favourite listener gets the item itself.
        vh.codeContainer.setOnClickListener(new StockCodeClickListener(this, position));
        vh.nameContainer.setOnClickListener(new StockNameClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SummaryViewHolder extends RecyclerView.ViewHolder {

        public TextView stockCode, stockName;
        public RelativeLayout favContainer, codeContainer, nameContainer;
        public Button favButton;

        public SummaryViewHolder(View view) {
            super(view);
            this.stockName = (TextView) view.findViewById(R.id.market_stocks_list_view_item_stock_name);
            this.stockCode = (TextView) view.findViewById(R.id.market_stocks_list_view_item_stock_code);
            this.favContainer = (RelativeLayout) view.findViewById(R.id.fav_container);
            // The button is looked up inside favContainer, so in the layout it must be a
            // descendant of that container.
            this.favButton = (Button) favContainer.findViewById(R.id.market_stocks_list_view_item_add_fav_btn);

            // The holder is an inner, non-static class so that it can read the outer adapter's
            // context when loading the font.
            this.favButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));

            this.nameContainer = (RelativeLayout) view.findViewById(R.id.stkname_container);
            this.codeContainer = (RelativeLayout) view.findViewById(R.id.stkcode_container);
        }
    }

    public interface SummaryListener {
    }
}
