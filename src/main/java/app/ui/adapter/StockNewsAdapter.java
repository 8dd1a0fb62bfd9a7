/*
 * Adapts a list of ObservableStore news entries to rows showing a date, a stock name and a title,
 * reading each value under a key taken from string resources. Views are recycled through a
 * StockNewsViewHolder kept in the view's tag. The name's colour starts from text_color1 and may be
 * overridden by the tier colour of the sector code and then by the suspended colour.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.ObservableStore;
import app.session2.UiHelper;
import app.util.DateFormatter;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;

public class StockNewsAdapter extends BaseAdapter {
    /**
     * Must be assigned before the list asks for its count; getCount reads its size without a null
     * check.
     */
    public ArrayList<ObservableStore> items;
    public Context context;

    public StockNewsAdapter(Context context) {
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
    public View getView(int pos, View view, ViewGroup parent) {
        StockNewsViewHolder holder;
        // A new row is inflated and its three views looked up once; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.stock_news_item, parent, false);
            holder = new StockNewsViewHolder();
            holder.dateText = view.findViewById(R.id.lblDate);
            holder.stockNameText = view.findViewById(R.id.stock_news_item_stock_name);
            holder.titleText = view.findViewById(R.id.stock_news_item_stock_title);

            view.setTag(holder);
        } else {
            holder = (StockNewsViewHolder) view.getTag();
        }


        ObservableStore data = items.get(pos);

        holder.dateText.setText( data.getString(context.getString(R.string.key_date)));
        // With a stock name, name and title go to separate views. Without one, the title is shown
        // in the name view and titleText is cleared in this branch.
        if(data.getString(context.getString(R.string.key_stock_name))!=null&& !data.getString(context.getString(R.string.key_stock_name)).equals("")){
            holder.stockNameText.setText( data.getString(context.getString(R.string.key_stock_name)));
            // Concatenating with " - " turns the parsed HTML into plain text, so the title loses
            // any styling while its tags and entities are still resolved.
            String htmlString = " - " + Html.fromHtml(data.getString(context.getString(R.string.key_title)));
            holder.titleText.setText(htmlString);

        }
        else
        {
            holder.stockNameText.setText(Html.fromHtml(data.getString(context.getString(R.string.key_title))));
            holder.titleText.setText("");
        }
        // Checks run in order and later ones win: a non-empty sector code, which must parse as an
        // int, replaces text_color1 with its tier colour, and a non-empty status that
        // DateFormatter.isSuspended accepts replaces both with the suspended colour.
        if(data.getString(context.getString(R.string.key_stock_name))!=null&& !data.getString(context.getString(R.string.key_stock_name)).equals("")) {
            holder.stockNameText.setTextColor(UiHelper.resolveThemeAttr(view.getContext(), R.attr.text_color1));
            if(data.getString(context.getString(R.string.key_sector_code))!= null && ! data.getString(context.getString(R.string.key_sector_code)).equals("")) {
                String sectorCode = data.getString(context.getString(R.string.key_sector_code));
                holder.stockNameText.setTextColor(UiHelper.getTierTextColor(view.getContext(), Integer.parseInt(sectorCode) ));
            }
            if(data.getString(context.getString(R.string.key_status)) != null &&  !data.getString(context.getString(R.string.key_status)).equals("")&&   DateFormatter.isSuspended(data.getString(context.getString(R.string.key_status)))) {
                holder.stockNameText.setTextColor(UiHelper.resolveThemeAttr(view.getContext(), R.attr.supended_text_color));
            }
        }else{
            // Without a stock name the title sits in the name view and always uses text_color1.
            holder.stockNameText.setTextColor(UiHelper.resolveThemeAttr(view.getContext(), R.attr.text_color1));
        }

        return view;
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }

    public class StockNewsViewHolder {
        public TextView dateText;
        public TextView stockNameText;
        public TextView titleText;
    }
}
