/*
 * Shows order-status details with two label/value pairs per row, each row a String[] laid out as
 * left label, left value, right label, right value. On first use getView inflates the row and
 * caches its four TextViews in a holder set as the view tag, and recycled views reuse that holder.
 * All four texts are rewritten on every bind.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import java.util.List;

public class OrderStatusDetailAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<String[]> rows;

    /**
     * rows has no null guard in getCount, so it must be non-null for as long as the adapter is
     * attached.
     */
    public OrderStatusDetailAdapter(LayoutInflater inflater, List<String[]> rows) {
        this.inflater = inflater;
        this.rows = rows;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderStatusDetailViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_status_detail_item, parent, false);
            holder = new OrderStatusDetailViewHolder();

            holder.leftLabel = (TextView) convertView.findViewById(R.id.order_status_detail_label_1);
            holder.rightLabel =
                    (TextView) convertView.findViewById(R.id.order_status_details_label_2);
            holder.leftValue = (TextView) convertView.findViewById(R.id.order_status_detail_value_1);
            holder.rightValue =
                    (TextView) convertView.findViewById(R.id.order_status_details_value_2);

            convertView.setTag(holder);
        } else {
            holder = (OrderStatusDetailViewHolder) convertView.getTag();
        }

        // Indices 0 and 1 fill the left column and 2 and 3 the right, so every array needs at
        // least four elements or binding throws ArrayIndexOutOfBoundsException. A row such as
        // {"Qty", "100", "Price", "5.00"} shows Qty 100 on the left and Price 5.00 on the right.
        String[] tuple = rows.get(position);

        holder.leftLabel.setText(tuple[0]);
        holder.rightLabel.setText(tuple[2]);

        holder.leftValue.setText(tuple[1]);
        holder.rightValue.setText(tuple[3]);

        return convertView;
    }

    public class OrderStatusDetailViewHolder {
        public TextView leftLabel;
        public TextView leftValue;
        public TextView rightLabel;
        public TextView rightValue;

    }
}
