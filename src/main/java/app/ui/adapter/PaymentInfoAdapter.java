/*
 * Lists the title/value pairs of a payment record, each held in an ObservableStore and read with
 * the keys "title" and "value". A row titled "File Attachment" hides the value text and shows an
 * attachment icon instead; tapping the icon opens ImagePreviewDialog with the value as the image
 * URL. Other rows show the value as plain text. Because rows are recycled, each branch sets the
 * visibility of both the value view and the attachment view.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;
import app.model.ObservableStore;
import app.ui.dialog.ImagePreviewDialog;

import java.util.List;

public class PaymentInfoAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<ObservableStore> items;
    public Context context;

    public PaymentInfoAdapter (LayoutInflater inflater, List<ObservableStore> items, Context context)
    {
        this.inflater = inflater;
        this.items = items;
        this.context = context;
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

        PaymentInfoHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.paymentstatus_info_list_item, parent, false);

            holder = new PaymentInfoHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.valueView = (TextView) convertView.findViewById(R.id.value);

            holder.attachmentLayout = (LinearLayout) convertView.findViewById(R.id.fileattachment_ic);

            convertView.setTag(holder);

        } else {
            holder = (PaymentInfoHolder) convertView.getTag();
        }

        // Declared final so the click listener created below can read it.
        final ObservableStore item = items.get(position);

        holder.titleView.setText(item.getString("title"));

        // An exact, case-sensitive match on the title decides whether this row is treated as an
        // attachment.
        if (item.getString("title").equals("File Attachment")) {

            holder.valueView.setVisibility(View.GONE);

            // An empty value means there is no file. The icon is hidden and its listener cleared,
            // so a recycled row cannot open the image of a row it showed earlier.
            if (item.getString("value").length() != 0)
            {
                holder.attachmentLayout.setVisibility(View.VISIBLE);

                // A new listener is made on each bind so that it captures this row's item.
                holder.attachmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ImagePreviewDialog dialog = new ImagePreviewDialog(context);
                        dialog.imageUrl = item.getString("value");
                        dialog.show();

                    }
                });
            }
            else
            {
                holder.attachmentLayout.setVisibility(View.GONE);
                holder.attachmentLayout.setOnClickListener(null);
            }

        } else {

            // Both visibilities are reset here because the recycled view may last have shown an
            // attachment row.
            holder.valueView.setVisibility(View.VISIBLE);
            holder.attachmentLayout.setVisibility(View.GONE);
            holder.valueView.setText(item.getString("value"));
        }

        return convertView;
    }

    public class PaymentInfoHolder {

        public TextView titleView;
        public TextView valueView;

        public LinearLayout attachmentLayout;

    }

}
