/*
 * Shows payment status rows for one list that mixes deposit items and settlement items. The
 * constructor's mode picks the row layout: 0 inflates a two-column layout, and any other value
 * inflates a three-column layout. An instanceof check on each item chooses which fields fill the
 * columns. An item of any other type leaves the recycled row's text as it was.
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
import com.briletia.msebroker.activities.api.parser.gson.PaymentStatusListObject;

import java.util.List;

public class PaymentStatusAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<Object> items;

    /**
     * Read only when a new row is inflated. A recycled row keeps the layout it was created with.
     */
    public int settlementMode = 0;

    /**
     * The context argument is not stored.
     */
    public PaymentStatusAdapter (LayoutInflater inflater, List<Object> items, Context context, int mode)
    {
        this.inflater = inflater;
        this.items = items;

        settlementMode = mode;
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

        Object item = items.get(position);

        PaymentStatusHolder holder = null;

        if (convertView == null) {

            // In mode 0 the holder's thirdRow stays null. Settlement items write to thirdRow, so
            // they depend on a non-zero mode.
            if (settlementMode == 0) {

                convertView = inflater.inflate(R.layout.paymentstatus_list_item, parent, false);

                holder = new PaymentStatusHolder();
                holder.firstRow = (TextView) convertView.findViewById(R.id.row1);
                holder.secondRow = (TextView) convertView.findViewById(R.id.row2);

            } else {

                convertView = inflater.inflate(R.layout.paymentstatus_settlement_list_item, parent, false);

                holder = new PaymentStatusHolder();
                holder.firstRow = (TextView) convertView.findViewById(R.id.row1);
                holder.secondRow = (TextView) convertView.findViewById(R.id.row2);
                holder.thirdRow = (TextView) convertView.findViewById(R.id.row3);
            }

            convertView.setTag(holder);

        } else {
            holder = (PaymentStatusHolder) convertView.getTag();
        }

        // Deposit columns show date, client code and reference in the first, then payment type,
        // amount and status in the second.
        if (item instanceof PaymentStatusListObject.DepositInfoItem)
        {
            PaymentStatusListObject.DepositInfoItem depositItem = (PaymentStatusListObject.DepositInfoItem) item;

            holder.firstRow.setText(DateFormatter.formatDate(depositItem.requestDate)
                                    + "\n" + depositItem.clientCode
                                    + "\n" + depositItem.refNo);

            holder.secondRow.setText(depositItem.payType + "\n"
                                    + depositItem.amount + "\n"
                                    + depositItem.status);

        } else if (item instanceof PaymentStatusListObject.SettlementInfoItem)
        {
            PaymentStatusListObject.SettlementInfoItem settlementItem = (PaymentStatusListObject.SettlementInfoItem) item;

            String priceText = "";
            // The price arrives as a string. A value equal to zero is shown as "0.00" and any
            // other value with three decimals, so "12.5" becomes "12.500" using the default
            // locale's decimal separator. Text that does not parse as a number throws
            // NumberFormatException out of getView.
            if (Double.parseDouble(settlementItem.Price) == 0) {

                priceText = "0.00";

            } else {

                priceText = String.format("%.3f", Double.parseDouble(settlementItem.Price));
            }

            holder.firstRow.setText(DateFormatter.formatDate(settlementItem.requestDate)
                                    + "\n" + settlementItem.clientCode
                                    + "\n" + settlementItem.refNo);

            // The second column holds stock name, formatted price and amount, one per line.
            StringBuilder secondRowBuilder = new StringBuilder();
            secondRowBuilder.append(settlementItem.StkName);
            secondRowBuilder.append("\n");
            secondRowBuilder.append(priceText);
            secondRowBuilder.append("\n");
            secondRowBuilder.append(settlementItem.amount);
            holder.secondRow.setText(secondRowBuilder.toString());

            // The doubled newline leaves an empty middle line between the excess amount and the
            // status description.
            holder.thirdRow.setText(settlementItem.ExcessAmt + "\n\n" + settlementItem.StatusDesc);
        }

        return convertView;
    }

    public class PaymentStatusHolder {

        public TextView firstRow;
        public TextView secondRow;
        public TextView thirdRow;

    }

}
