/*
 * Fills a list with one three-column row per withdrawal status record. Each row is inflated once
 * and then recycled: its three TextViews go into a holder stored as the row's tag, so a reused row
 * only has its text replaced. Each column packs several fields, one per line, and the request date
 * is passed through DateFormatter.formatDate.
 */
package app.ui.adapter;

import app.util.DateFormatter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.CashWithdrawalListingObject;

import java.util.List;

public class CashWithdrawalAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<CashWithdrawalListingObject.WithDrawalStatusInfo> withdrawals;

    /**
     * The context argument is accepted but not stored. The list reference is kept as passed, so
     * changes made to that list appear after notifyDataSetChanged.
     */
    public CashWithdrawalAdapter (LayoutInflater inflater, List<CashWithdrawalListingObject.WithDrawalStatusInfo> withdrawals, Context context)
    {
        this.inflater = inflater;
        this.withdrawals = withdrawals;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of failing.
        if (withdrawals != null)
            return withdrawals.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return withdrawals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CashWithdrawalHolder holder = null;

        // The holder is built only when a new row is inflated. A recycled row gets its holder back
        // from the tag instead of repeating the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cashwithdrawstatus_list_item, parent, false);

            holder = new CashWithdrawalHolder();
            holder.firstLine = (TextView) convertView.findViewById(R.id.h1row1);
            holder.secondLine = (TextView) convertView.findViewById(R.id.h1row2);
            holder.thirdLine = (TextView) convertView.findViewById(R.id.h1row3);
            convertView.setTag(holder);

        } else {
            holder = (CashWithdrawalHolder) convertView.getTag();
        }

        CashWithdrawalListingObject.WithDrawalStatusInfo withdrawalItem = withdrawals.get(position);

        // The first column reads, for example, "R123", then the formatted date, then the client
        // code, each on its own line. The other two columns follow the same newline-joined
        // pattern.
        holder.firstLine.setText(withdrawalItem.requestNum + "\n" +
                                DateFormatter.formatDate(withdrawalItem.requestDate) + "\n" +
                                withdrawalItem.clientCode);

        holder.secondLine.setText(withdrawalItem.withdrawalAmt + "\n" +
                                withdrawalItem.withdrawalType + "\n" +
                                withdrawalItem.receiptNo);

        holder.thirdLine.setText(withdrawalItem.remarks + "\n" +
                                withdrawalItem.status);

        return convertView;
    }

    public class CashWithdrawalHolder {

        public TextView firstLine;
        public TextView secondLine;
        public TextView thirdLine;

    }

}
