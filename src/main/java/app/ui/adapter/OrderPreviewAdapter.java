/*
 * Renders order-preview details as label/value rows, each row a String[] whose element 0 is the
 * label and element 1 the value. getView recycles rows through a holder kept in the view tag and
 * then styles the value: a bold font for "BUY" or "SELL", medium otherwise, and the theme text
 * color. Row 0 gets the tier color parsed from colorCode, and row 1 gets the up or down color
 * depending on whether it reads as a buy. Each row's height is finally rescaled from the height
 * first recorded for that view.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import app.session2.UiHelper;

import java.util.List;

public class OrderPreviewAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<String[]> details;
    public Context context;
    public String colorCode;


    public OrderPreviewAdapter(Context context, List<String[]> list,String colorCode) {
        this.context = context;
        this.details = list;
        inflater = LayoutInflater.from(context);
        this.colorCode=colorCode;
    }

    @Override
    public int getCount() {
        // details has no null guard here, so the list must be set through the constructor before
        // the adapter is attached.
        return details.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderPreviewViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_preview_detail_item, parent, false);
            holder = new OrderPreviewViewHolder();

            holder.labelView = (TextView) convertView.findViewById(R.id.view_order_details_label_1);
            holder.valueView = (TextView) convertView.findViewById(R.id.view_order_details_value_1);

            convertView.setTag(holder);
        } else {
            holder = (OrderPreviewViewHolder) convertView.getTag();
        }
        String[] detailRow = details.get(position);

        holder.labelView.setText(detailRow[0]); // set label

        // set value

        if (detailRow[1] != null) {
            if (detailRow[1].equals("BUY") || detailRow[1].equals("SELL"))
                holder.valueView.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Bold.ttf"));
            else
                holder.valueView.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));

            holder.valueView.setText(detailRow[1]);
        } else {
            holder.valueView.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
            holder.valueView.setText("");
        }
        // The theme color is applied first on every bind so that a recycled view which last showed
        // row 0 or 1 loses its special color; rows 0 and 1 then override it below.
        holder.valueView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.text_color1));
        if (position == 0) {
            // colorCode must be an integer string such as "2", or Integer.parseInt throws
            // NumberFormatException on every bind of row 0.
            holder.valueView.setTextColor(UiHelper.getTierTextColor(context, Integer.parseInt(colorCode)));
            holder.valueView.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Bold.ttf"));

        }
        // Row 1's value must be non-null because equals is called on it directly; "BUY" and "BUY
        // (IDSS)" get the up color, and any other value, "SELL" included, gets the down color.
        if (position == 1)
            if (detailRow[1].equals("BUY") || detailRow[1].equals("BUY (IDSS)"))

                holder.valueView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
            else
                holder.valueView.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));

        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // baseHeight keeps the layout height seen the first time this view is bound, so later
        // rescales start from that value instead of compounding. With a base of 80, the last row
        // becomes 160 and the others 40 on every bind. A non-positive base such as MATCH_PARENT or
        // WRAP_CONTENT leaves the height untouched.
        if (lp != null && holder.baseHeight == null) holder.baseHeight = lp.height;
        if (lp != null && holder.baseHeight > 0) {
            // Last item: double its height; other items get half.
            if (position == details.size() - 1) {
                lp.height = holder.baseHeight * 2;
            } else {
                lp.height = holder.baseHeight / 2;
            }
        }

        return convertView;
    }

    public class OrderPreviewViewHolder {
        public TextView labelView;
        public TextView valueView;
        public Integer baseHeight;

    }
}
