/*
 * Backs a single-choice list of String arrays. Index 0 is the label, index 2 holds "1" or "0" for
 * the checked state, and an optional index 3 set to "1" colors the label while highlightEnabled is
 * true. Tapping a row calls selectItem, which rebuilds the options list with only that position
 * checked, and then reports the position and the new list to selectionListener. Rows are recycled
 * through a holder, and every bind resets the label, font, color and click listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.briletia.msebroker.activities.R;
import sensor.SelectionListener;
import app.session2.UiHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RadioListAdapter extends BaseAdapter {

    public LayoutInflater inflater;

    /**
     * selectItem replaces this with a new list after clearing the old one, so the list first
     * passed to the constructor ends up empty.
     */
    public List<String[]> options;

    public SelectionListener selectionListener;

    public boolean highlightEnabled;

    public Context context;

    public RadioListAdapter (Context context, LayoutInflater inflater, List<String[]> options)
    {
        this.inflater = inflater;
        this.options = options;
        this.context = context;
    }

    /**
     * Rebuilds every option as a copy with index 2 updated, so index 3 highlight flags are kept.
     * An out-of-range position leaves nothing selected.
     */
    public final void selectItem (int position)
    {
        List<String[]> tempOptions = new ArrayList<>();

        if (options != null) {

            for (int i=0; i<options.size(); i++)
            {
                String[] option = options.get(i);
                // The copy is padded to at least three entries so that index 2 exists. A two-entry
                // {label, value} becomes {label, value, null} before index 2 is set.
                String[] temp = Arrays.copyOf(option, Math.max(3, option.length));

                if (i == position) {

                    temp[0] = option[0];
                    temp[1] = option[1];
                    temp[2] = "1";
                    tempOptions.add(temp);

                } else {

                    temp[0] = option[0];
                    temp[1] = option[1];
                    temp[2] = "0";
                    tempOptions.add(temp);
                }
            }

            // The old list is emptied before the field is pointed at the new one. Any outside
            // reference to the old list therefore sees it empty.
            options.clear();

            options = tempOptions;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // options must be non-null by the time the list view asks for a count.
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        RadioHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_radio_list_dialog_item, parent, false);

            holder = new RadioHolder();
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.custom_dialog_list_view_item_radio_btn);
            convertView.setTag(holder);

        } else {

            holder = (RadioHolder) convertView.getTag();
        }

        String[] items = options.get(position);

        holder.radioButton.setText(items[0]);

        // A value other than "1" or "0" leaves the recycled button's checked state unchanged.
        if (items[2].equals("1"))
            holder.radioButton.setChecked(true);
        else if (items[2].equals("0"))
            holder.radioButton.setChecked(false);

        // selectItem runs first, so the listener receives the rebuilt list with the new selection.
        // The listener is bound on every call so that it captures this position.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(position);
                if (selectionListener != null)
                    selectionListener.onSelectionChanged(position, options);
            }
        });

        holder.radioButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
        // The color is reset to black before the highlight check, so a recycled row does not keep
        // an earlier row's highlight.
        holder.radioButton.setTextColor(Color.BLACK);

        if (highlightEnabled) {

            // A highlight needs exactly four entries, with index 3 equal to "1".
            if (items.length == 4) {

                if (items[3] != null) {

                    if (items[3].equals("1")) {
                        holder.radioButton.setTextColor(UiHelper.getColorCompat(context, R.color.text_color3));
                    }
                }
            }
        }

        return convertView;
    }

    public class RadioHolder {

        public RadioButton radioButton;
    }

}
