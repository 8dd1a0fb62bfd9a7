/*
 * Shows contract notes, each held as a "date,title" string. The date part is split into separate
 * month and day views, and taps on the title or download view are passed to a
 * ContractNoteListener. notes and listener are public fields with no setter, so they are assigned
 * from outside. notes must be set before the list asks for its count, because getCount reads it
 * directly. Row views are recycled through a holder stored as the view tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ContractNoteAdapter extends BaseAdapter {

    public Context context;

    /**
     * Each entry has the form "Month dd,title", for example "January 05,Note A". Either side of
     * the comma may be empty.
     */
    public ArrayList<String> notes;

    /**
     * Optional. While it is null, taps on the title and download views do nothing.
     */
    public ContractNoteListener listener;

    public ContractNoteAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ContractNoteHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.contractnote_item, parent, false);

            holder = new ContractNoteHolder();
            holder.dayView = (TextView) convertView.findViewById(R.id.day);
            holder.monthView = (TextView) convertView.findViewById(R.id.month);
            holder.downloadView = (TextView) convertView.findViewById(R.id.download);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);

        } else {
            holder = (ContractNoteHolder) convertView.getTag();
        }

        String data = notes.get(position);

        // A limit of -1 keeps trailing empty fields, so "January 05," yields an empty parts[1].
        String[] parts = data.split(",", -1);

        // An empty date part skips this whole block. A recycled row then keeps the month and day
        // it showed before.
        if (!parts[0].equals(""))
        {
            // "MMMMM dd" parses a full month name followed by a day, matched against the default
            // locale. With no year in the pattern, the parsed date falls in 1970.
            SimpleDateFormat input = new SimpleDateFormat("MMMMM dd");
            try {
                Date date = input.parse(parts[0]);

                SimpleDateFormat output = new SimpleDateFormat("MMM d");

                // Formatting "January 05" with "MMM d" gives "Jan 5". Splitting on the space gives
                // "Jan" for the month view and "5" for the day view.
                String[] dateParts = output.format(date).split(" ");

                holder.monthView.setText(dateParts[0]);
                holder.dayView.setText(dateParts[1]);

            } catch (ParseException e) {
                // An unparseable date clears the month and day views.
                holder.monthView.setText("");
                holder.dayView.setText("");
                e.printStackTrace();
            }
        }

        // As with the date, an empty title leaves a recycled row's earlier title in place.
        if (!parts[1].equals(""))
            holder.titleView.setText(parts[1]);

        // Both listeners are set on every bind so that each captures this call's position, not the
        // position the recycled view was first built for.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null)
                    listener.onTitleClick(position);

            }
        });

        holder.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null)
                    listener.onDownloadClick(position);

            }
        });

        return convertView;
    }

    public class ContractNoteHolder {

        public TextView dayView;
        public TextView monthView;

        public TextView downloadView;

        public TextView titleView;

    }

    /**
     * Both methods receive the row position. The implementer looks up the note itself, for example
     * with notes.get(position).
     */
    public interface ContractNoteListener {

        void onTitleClick(int position);
        void onDownloadClick(int position);

    }

}
