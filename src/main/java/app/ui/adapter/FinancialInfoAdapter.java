/*
 * Shows rows of financial figures in a list, each row a string array of a label, two values and a
 * flag. Values for the labels Revenue, Net Profit and EPS are colored by sign, and empty values
 * show as "-". A flag of "Y" colors both values as up. Views are reused through a FinancialHolder
 * kept in the view tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;

import java.util.List;

public class FinancialInfoAdapter extends BaseAdapter {
    public Context context;
    /**
     * Every array needs at least four elements (label, first value, second value, flag), since
     * getView reads indices 0 to 3.
     */
    public List<String[]> rows;

    public FinancialInfoAdapter(Context context,
                                List<String[]> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return placeholders, so callers must read rows directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FinancialHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.financial_info_item, parent, false);
            holder = new FinancialHolder();
            holder.row1 = (TextView) view.findViewById(R.id.h1row1);
            holder.row2 = (TextView) view.findViewById(R.id.h2row1);
            holder.row3 = (TextView) view.findViewById(R.id.h3row1);
            // The default colors are captured once per inflated view, so a recycled view can be
            // reset before the new row is colored.
            holder.defaultColor2 = holder.row2.getTextColors();
            holder.defaultColor3 = holder.row3.getTextColors();
            view.setTag(holder);
        } else {
            holder = (FinancialHolder) view.getTag();
        }

        String[] row = rows.get(position);
        holder.row1.setText(row[0]);
        // The reset is needed because a recycled view may still carry an up or down color from a
        // row it showed earlier.
        holder.row2.setTextColor(holder.defaultColor2);
        holder.row3.setTextColor(holder.defaultColor3);

        // For these three labels, a value longer than one character is down if it contains "-" and
        // up otherwise; a value of length 0 or 1 keeps the default color. Example: "-12.5" is
        // down, "12.5" is up, "-" alone is unchanged.
        if (row[0].equals("Revenue")) {
            if (row[1].length() > 1) {
                if (!row[1].contains("-")) {
                    holder.row2.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
                } else {
                    holder.row2.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                }
            }
            if (row[2].length() > 1) {
                if (row[2].contains("-")) {
                    holder.row3.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                } else {
                    holder.row3.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
                }
            }
        } else if (row[0].equals("Net Profit")) {
            if (row[1].length() > 1) {
                if (!row[1].contains("-")) {
                    holder.row2.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
                } else {
                    holder.row2.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                }
            }
            if (row[2].length() > 1) {
                if (row[2].contains("-")) {
                    holder.row3.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                } else {
                    holder.row3.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
                }
            }
        } else if (row[0].equals("EPS")) {
            if (row[1].length() > 1) {
                if (!row[1].contains("-")) {
                    holder.row2.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
                } else {
                    holder.row2.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                }
            }
            if (row[2].length() > 1) {
                if (row[2].contains("-")) {
                    holder.row3.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                } else {
                    holder.row3.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
                }
            }
        }
        // An empty value is shown as "-" only after the color checks, so it keeps the default
        // color.
        if (row[1].equals("")) {
            holder.row2.setText("-");
        } else {
            holder.row2.setText(row[1]);
        }

        if (row[2].equals("")) {
            holder.row3.setText("-");
        } else {
            holder.row3.setText(row[2]);
        }

        // This check runs last, so "Y" overrides any sign-based color on both values, for any
        // label.
        if (row[3].equals("Y")) {
            holder.row2.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
            holder.row3.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
        }
        return view;
    }

    /**
     * Holds the three text views of one row together with the default colors of the two value
     * views.
     */
    public class FinancialHolder {
        public TextView row1;
        public TextView row2;
        public TextView row3;
        private ColorStateList defaultColor2;
        private ColorStateList defaultColor3;
    }
}
