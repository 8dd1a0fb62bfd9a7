/*
 * Lists index quotes from ObservableStore items, showing a name, a displayed value and a change
 * with percentage, colored up, down or unchanged. Numeric fields are read from item.values by
 * string keys and cast to Integer. lastValues remembers the last displayed value per "23" id. A
 * row plays the slide-down animation on its value only when that value changes between renders.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.ObservableStore;
import app.session2.UiHelper;

import app.util.DateFormatter;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IndicesAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    public ArrayList<ObservableStore> quotes;
    /**
     * Maps the "23" value, as a string, to the formatted value last shown for it; an entry changes
     * only when the value differs.
     */
    public Map<String, String> lastValues;

    public IndicesAdapter(Context context,
                          LayoutInflater inflater,
                          ArrayList<ObservableStore> quotes) {

        this.quotes = quotes;
        this.inflater = inflater;
        this.context = context;
        lastValues = new HashMap<>();
    }

    @Override
    public int getCount() {
        return this.quotes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.quotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        IndicesHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.indices_list_item, parent, false);
            holder = new IndicesHolder();
            holder.row1 = (TextView) view.findViewById(R.id.h1row1);
            holder.row2 = (TextView) view.findViewById(R.id.h2row1);
            holder.row3 = (TextView) view.findViewById(R.id.h3row1);
            view.setTag(holder);
        } else {
            holder = (IndicesHolder) view.getTag();
        }

        ObservableStore item = quotes.get(position);
        // Keys "23", "28" and "24" must hold Integer values; a missing or non-Integer entry fails
        // at the cast or at unboxing.
        int stock = (Integer) item.values.get("23");
        holder.row1.setText(item.values.get("264").toString());
        // Uses "28" unless it is zero, then "24". Example: "28" of 0 and "24" of 1500 shows the
        // formatted 1500.
        Object lastVal = (Integer) item.values.get("28") == 0 ?
                item.values.get("24") : item.values.get("28");

        String value = DateFormatter.formatPriceValue((Integer) lastVal);
        // The first render of an id only stores the value. Later renders compare the parsed
        // numbers, and only when they differ do they store the new value and animate the view for
        // 500 ms, so an unchanged value does not replay the animation.
        if (lastValues.get(String.valueOf(stock)) != null) {
            String lastValue = lastValues.get(String.valueOf(stock));
            if (Float.parseFloat(value) != Float.parseFloat(lastValue)) {
                lastValues.put(String.valueOf(stock), value);

                Animation animation = AnimationUtils.loadAnimation(context,
                        R.anim.anim_slide_down);
                animation.setDuration(500);
                holder.row2.startAnimation(animation);
            }
        } else {
            lastValues.put(String.valueOf(stock), value);
        }
        holder.row2.setText(value);

        String change = "-";
        String percChange = "-";
        Integer lastUpdatedPrice = (Integer) item.values.get("28");
        Integer previousClosePrice = (Integer) item.values.get("24");

        // Change and percentage stay "-" unless both values are nonzero.
        if (lastUpdatedPrice != 0 && previousClosePrice != 0) {
            change = DateFormatter.getChange(lastUpdatedPrice, previousClosePrice);
            percChange = DateFormatter.getChangePercent(lastUpdatedPrice, previousClosePrice);
        }

        // A change of "0.00" or "-" shows "- (-)" instead of the numbers.
        if ((Integer) item.values.get("28") != 0 &&
                !change.equals("0.00") && !change.equals("-")) {
            String changeText = change + " (" + percChange + ")";
            holder.row3.setText(changeText);
        } else {
            holder.row3.setText("- (-)");
        }

        // A change containing "+" is up; one containing "-" is down only when longer than one
        // character, so the one-character "-" placeholder gets the unchanged color.
        if (change.contains("+")) {
            holder.row2.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
            holder.row3.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
        } else if (change.contains("-") && change.length() > 1) {
            holder.row2.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
            holder.row3.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
        } else {
            holder.row2.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
            holder.row3.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
        }

        return view;
    }

    public class IndicesHolder {
        public TextView row1;
        public TextView row2;
        public TextView row3;
    }
}
