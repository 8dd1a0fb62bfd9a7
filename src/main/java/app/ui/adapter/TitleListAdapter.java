/*
 * Shows a plain list of strings, one per row in a single TextView, and recycles row views through
 * a holder stored in the view tag. A null list shows no rows.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import java.util.List;

public class TitleListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<String> items;

    /**
     * The context argument is not stored, and the list reference is kept as passed.
     */
    public TitleListAdapter (LayoutInflater inflater, List<String> items, Context context)
    {
        this.inflater = inflater;
        this.items = items;

    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TitleHolder holder = null;

        // Only a newly inflated row looks up its TextView. A recycled row takes it from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.payment_list_item, parent, false);

            holder = new TitleHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.message_title);
            convertView.setTag(holder);

        } else {
            holder = (TitleHolder) convertView.getTag();
        }

        // The string is shown exactly as stored, with no formatting.
        String title = items.get(position);

        holder.titleView.setText(title);

        return convertView;
    }

    public class TitleHolder {

        public TextView titleView;

    }

}
