/*
 * Lists settlement items with a check box per row, keeping a selected list of flags parallel to
 * items by index. resetSelection rebuilds the flags as all false. getSelectedItems returns the
 * items whose flag is set. A row click opens a SettlementInfoFragment through the listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.ui.listeners.SettlementListingListener;

import app.util.DateFormatter;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.SettlementInfoItem;
import com.briletia.msebroker.activities.fragment.SettlementInfoFragment;
import com.briletia.msebroker.activities.fragment.SettlementListingFragment;

import java.util.ArrayList;
import java.util.List;

public class SettlementAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<SettlementInfoItem> items;
    /**
     * Must be the same size as items, since getView reads selected.get(position); call
     * resetSelection after items changes size.
     */
    public List<Boolean> selected;
    /**
     * Must be set before a row is clicked and must be a SettlementListingListener, since the click
     * handler casts it.
     */
    public SettlementListener listener;

    public interface SettlementListener {}

    public SettlementAdapter(LayoutInflater inflater,
                             List<SettlementInfoItem> items,
                             Context context) {
        this.inflater = inflater;
        this.items = items;
        // resetSelection reads items.size(), so items must not be null here.
        resetSelection();
    }

    public final void resetSelection() {
        // Clears the existing list rather than replacing it, so the same list instance stays in
        // use. Example: with three items, selected becomes [false, false, false].
        if (selected != null) {
            selected.clear();
        } else {
            selected = new ArrayList<>();
        }
        for (int i = 0; i < items.size(); i++) {
            selected.add(false);
        }
    }

    public ArrayList<SettlementInfoItem> getSelectedItems() {
        // The local list shadows the items field, which is reached through this.items. Example:
        // selected [true, false, true] returns items 0 and 2.
        ArrayList<SettlementInfoItem> items = new ArrayList<>();
        if (selected.size() > 0) {
            for (int i = 0; i < selected.size(); i++) {
               if (selected.get(i)) {
                   items.add(this.items.get(i));
               }
            }
        }
        return items;
    }

    @Override
    public int getCount() {
        // A null items list counts as empty here.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SettlementHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.settlement_list_item, parent, false);
            holder = new SettlementHolder();
            holder.row1 = (TextView) view.findViewById(R.id.h1row1);
            holder.row2 = (TextView) view.findViewById(R.id.h1row2);
            holder.row3 = (TextView) view.findViewById(R.id.h1row3);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(holder);
        } else {
            holder = (SettlementHolder) view.getTag();
        }

        SettlementInfoItem item = items.get(position);
        holder.row1.setText(item.documentNo);
        holder.row2.setText(DateFormatter.formatDate(item.documentDate));
        holder.row3.setText(item.stockName + "\n" + item.OSValue);

        // Click listeners are set on every bind, so a recycled view always captures the current
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettlementListingListener listingListener = (SettlementListingListener) listener;
                Bundle bundle = new Bundle();
                // The parcel comes from SettlementListingFragment.settlementItems at the same
                // position, not from items, so both lists must line up.
                bundle.putParcelable("SETTLEMENTINFO", SettlementListingFragment.settlementItems.get(position));
                Fragment fragment = new SettlementInfoFragment();
                Bundle arguments = new Bundle();
                // Only a non-null parcel is copied into the arguments; otherwise the fragment gets
                // an empty Bundle.
                if (bundle.get("SETTLEMENTINFO") != null) {
                    arguments.putParcelable("SETTLEMENTINFO", bundle.getParcelable("SETTLEMENTINFO"));
                }
                fragment.setArguments(arguments);
                // open the detail screen for the clicked settlement
                listingListener.fragment.activity.showFragment(fragment, -1, false);
            }
        });

        // The tag and checked state are set on every bind, so a recycled check box shows this
        // row's selection and not that of a row it showed earlier.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(selected.get(position));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the check box's new state into selected, then notifyDataSetChanged
                // redraws the rows so every check box matches selected.
                if (((CheckBox) v).isChecked()) {
                    selected.set(position, true);
                } else {
                    selected.set(position, false);
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class SettlementHolder {
        public TextView row1;
        public TextView row2;
        public TextView row3;
        public CheckBox checkBox;
    }
}
