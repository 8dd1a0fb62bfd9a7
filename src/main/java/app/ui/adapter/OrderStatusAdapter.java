/*
 * Binds a list of six-field string rows to a list item with two labels and two values, reusing
 * recycled views through a holder kept in each view's tag. getView fills the labels from fields 0
 * and 3 and the values from fields 1 and 4, and picks each value's text color from a code in
 * fields 2 and 5. getItem returns null and getItemId returns 0, so callers get no item objects or
 * ids from this adapter.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import app.session2.UiHelper;

import java.util.List;

public class OrderStatusAdapter extends BaseAdapter {
	
	/**
	 * Each non-null row must have at least six entries: 0 and 3 are labels, 1 and 4 are values,
	 * and 2 and 5 are color codes for those values.
	 */
	public List<String[]> rows;
	public LayoutInflater inflater;
	
	public OrderStatusAdapter(LayoutInflater inflater, List<String[]> rows) {
		this.inflater = inflater;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		// rows must be non-null by the time the list asks for its count, since it is read here
		// without a check.
		return rows.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderDetailHolder holder = null;
		String[] row = (String[]) rows.get(position);
		// A view is inflated only when there is no recycled one, so findViewById runs once per
		// inflated view and later binds read the cached holder from the tag.
		if(convertView==null){
			final View item = inflater.inflate(R.layout.order_status_detail_item, parent, false);
            holder = new OrderDetailHolder();
            holder.label1 = (TextView)item.findViewById(R.id.order_status_detail_label_1);
            holder.label2 = (TextView)item.findViewById(R.id.order_status_details_label_2);
            holder.value1 = (TextView)item.findViewById(R.id.order_status_detail_value_1);
            holder.value2 = (TextView)item.findViewById(R.id.order_status_details_value_2);
            item.setTag(holder);
            convertView = item;
		}else{
			holder = (OrderDetailHolder) convertView.getTag();
		}
        // A null row skips all binding, so a reused view keeps the texts and colors of whatever
        // row it showed before.
        if (row!=null) {
            holder.label1.setText(row[0]);
            holder.label2.setText(row[3]);

            holder.value1.setText(row[1]);
            // A null or empty code leaves the value's color as it was, which on a recycled view is
            // the color from its previous row; "G", "R", "UC" and "B" map to theme colors and any
            // other code gets the default color.
            if(row[2] != null && !row[2].equals("")){
                if(row[2].equals("G")){
                    holder.value1.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.up_text_color));
                }else if(row[2].equals("R")){
                    holder.value1.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.down_text_color));
                }else if(row[2].equals("UC")){
                    holder.value1.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.unchange_text_color));
                } else if(row[2].equals("B")){
                    holder.value1.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.vol_text_color));
                }else{
                    holder.value1.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.default_text_color));
                }
            }

            holder.value2.setText(row[4]);
            // Same mapping as for the first value, except that "B" has no branch here and falls
            // through to the default color.
            if(row[5] != null && !row[5].equals("")){
                if(row[5].equals("G")){
                    holder.value2.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.up_text_color));
                }else if(row[5].equals("R")){
                    holder.value2.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.down_text_color));
                }else if(row[5].equals("UC")){
                    holder.value2.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.unchange_text_color));
                }else{
                    holder.value2.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.default_text_color));
                }
            }
        }
        return convertView;
	}

	public class OrderDetailHolder {
		public TextView label1;
        public TextView label2;
        public TextView value1;
        public TextView value2;
    }
}
