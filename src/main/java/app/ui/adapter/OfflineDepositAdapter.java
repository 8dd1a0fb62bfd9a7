/*
 * Binds a list of DepositItem records to two-line list rows, with the pay type on the first line
 * and the amount on the second. getView inflates the row layout only when no recycled view is
 * supplied, caches both TextViews in a holder stored as the view's tag, and reuses that holder on
 * later calls. getCount treats a null list as empty, so items can be assigned after construction.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import app.net.parser.model.DepositItem;

import java.util.List;

public class OfflineDepositAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public List<DepositItem> items;

    public OfflineDepositAdapter(LayoutInflater inflater, List<DepositItem> items, Context context) {
        super();
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public int getCount() {

        return ((items != null) ? items.size() : 0);
    }

    @Override
    public Object getItem(int arg0) {

        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup root) {


        OfflineDepositViewHolder holder;

        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.offlinedeposit_list_item, root, false);
            holder = new OfflineDepositViewHolder();

            holder.firstLine = (TextView) convertView.findViewById(R.id.h1row1);
            holder.secondLine = (TextView) convertView.findViewById(R.id.h2row1);

            convertView.setTag(holder);
        } else {
            holder = (OfflineDepositViewHolder) convertView.getTag();
        }


        // The list view asks only for positions below getCount, so items is non-null whenever this
        // line runs.
        DepositItem item = (DepositItem) items.get(position);

        // Both lines are overwritten on every bind, so a recycled row never keeps text from the
        // deposit it showed before.
        holder.firstLine.setText(item.payType);

        holder.secondLine.setText(item.amount);


        return convertView;
    }

    public class OfflineDepositViewHolder {
        public TextView firstLine;
        public TextView secondLine;
    }


}
