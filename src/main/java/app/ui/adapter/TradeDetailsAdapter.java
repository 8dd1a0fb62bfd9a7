/*
 * Shows trade rows as four colored cells, with each cell's text and color chosen by the mode
 * field. setRows copies the given rows into the adapter's own list and clearRows empties it;
 * getView reads rows, in reverse for modes 3 and 4, and colors cells by sign characters,
 * percentage thresholds, "B"/"S" codes or a comparison with previousClose. mode and previousClose
 * are read at bind time, so changing them takes effect on the next redraw of each row.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import app.session2.UiHelper;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class TradeDetailsAdapter extends BaseAdapter {

    public List<String[]> rows;
    public LayoutInflater inflater;
    /**
     * Parsed as a double in modes 0, 1, 3 and 4; only mode 1 substitutes "0.00" for null, so in
     * modes 0, 3 and 4 it must be set first or parsing throws NullPointerException.
     */
    public String previousClose;
    /**
     * The values handled are 0 to 4; 3 and 4 reverse the row order and share mode 0's cell rules.
     */
    public int mode;

    public TradeDetailsAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Empties the adapter's own list; since setRows copies, the list the caller passed is not
     * touched.
     */
    public void clearRows() {
        if (rows != null && rows.size() > 0) {
            rows.clear();
        }
    }

    /**
     * @param rows the rows to set
     */
    public void setRows(List<String[]> rows) {
        // A null argument is ignored and the current rows stay; otherwise the existing list is
        // reused when it has items and a new one is made when it is null or empty.
        if (rows != null) {
            if (this.rows != null && this.rows.size() > 0) {
                this.rows.clear();
            } else {
                this.rows = new ArrayList<String[]>();
            }
            this.rows.addAll(rows);
        }
    }

    @Override
    public int getCount() {
        return rows != null ? rows.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        // Returns the row at the list index, without the reversal getView applies in modes 3 and
        // 4.
        return rows.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeDetailsHolder holder = null;
        if (convertView == null) {
            View item = inflater.inflate(R.layout.trade_details_item, parent, false);
            holder = new TradeDetailsHolder();
            holder.cell1 = (TextView) item.findViewById(R.id.h1row1);
            holder.cell2 = (TextView) item.findViewById(R.id.h2row1);
            holder.cell3 = (TextView) item.findViewById(R.id.h3row1);
            holder.cell4 = (TextView) item.findViewById(R.id.h4row1);
            item.setTag(holder);
            convertView = item;
        } else {
            holder = (TradeDetailsHolder) convertView.getTag();
        }

        String[] row = null;
        int mode = this.mode;
        // modes 3 and 4 show the rows in reverse order
        if (mode == 3 || mode == 4) {
            // With 5 rows, position 0 reads index 4 and position 4 reads index 0.
            int invertedPosition = rows.size() - 1 - position;
            row = (String[]) rows.get(invertedPosition);
        } else {
            row = (String[]) rows.get(position);
        }

        String cell3 = row[2];
        int col3Color;
        holder.cell1.setText(row[0]);

        // Default color for cell 3 from its sign, where a bare "-" counts as unchanged; modes 1
        // and 2 override it below.
        if (cell3.contains("+")) {
            col3Color = UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.up_text_color);
        } else if (cell3.contains("-") && cell3.length() > 1) {
            col3Color = UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.down_text_color);
        } else {
            col3Color = UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.unchange_text_color);
        }

        holder.cell3.setTextColor(col3Color);
        // Mode 1 ignores the sign color for cell 3 and uses the volume color; cell 4 is colored by
        // the integer before "%" in row[3], so "0%" is non-selected, "30%" down and "51%" up,
        // while its text is set further down.
        if (mode == 1) {
            holder.cell3.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.vol_text_color));
            holder.cell3.setText(DateFormatter.formatNumber(cell3, 0));
            if (Integer.parseInt(row[3].split("%")[0]) == 0) {
                holder.cell4.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.non_selected_color_light));
            } else if (Integer.parseInt(row[3].split("%")[0]) < 51) {
                holder.cell4.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.down_text_color));
            } else {
                holder.cell4.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.up_text_color));
            }
            if (this.previousClose == null) {
                this.previousClose = "0.00";
            }

            // Cell 1 is compared with previousClose only when shorter than 8 characters; with
            // previousClose "10.00", "10.50" is up and "9.80" down, and longer texts keep their
            // previous color.
            if (row[0].length() < 8) {
                if (Double.parseDouble(row[0]) > Double.parseDouble(this.previousClose)) {
                    holder.cell1.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.up_text_color));
                } else if (Double.parseDouble(row[0]) < Double.parseDouble(this.previousClose)) {
                    holder.cell1.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.down_text_color));
                } else {
                    holder.cell1.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.unchange_text_color));
                }
            }
        } else {
            holder.cell1.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.text_color1));
            holder.cell3.setText(cell3);
            if (mode == 2) {
                holder.cell4.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.text_color1));
            }
        }

        if (mode == 2) {
            // Mode 2 reads row[2] without its last character: "60%" gives 60 and the up color,
            // "0%" the suspended color, and "30%" or exactly 50 the down color.
            if (Integer.parseInt(row[2].substring(0, row[2].length() - 1)) == 0) {
                holder.cell3.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.supended_text_color));
            } else if (Integer.parseInt(row[2].substring(0, row[2].length() - 1)) > 50) {
                holder.cell3.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.up_text_color));
            } else {
                holder.cell3.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.down_text_color));
            }
        }

        // Modes 0, 3 and 4 need five entries per row; cell 2 is compared with previousClose unless
        // it is the "-" placeholder, and cell 4 is a formatted number colored by the "B" or "S"
        // code in row[4].
        if (mode == 0 || mode == 3 || mode == 4) {
            if (row[1].equals("-")) {
                holder.cell2.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.unchange_text_color));
            } else {
                if (Double.parseDouble(row[1]) > Double.parseDouble(previousClose)) {
                    holder.cell2.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.up_text_color));
                } else if (Double.parseDouble(row[1]) < Double.parseDouble(previousClose)) {
                    holder.cell2.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.down_text_color));
                } else {
                    holder.cell2.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.unchange_text_color));
                }
            }

            holder.cell4.setText(DateFormatter.formatNumber(row[3], 0));
            if (row[4].equals("B")) {
                holder.cell4.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.up_text_color));
            } else if (row[4].equals("S")) {
                holder.cell4.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.down_text_color));
            } else {
                holder.cell4.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.ace_text_color));
            }
        } else {
            // Modes 1 and 2 show row[3] as given and color cell 2 by its sign; mode 2 then
            // replaces that color below.
            holder.cell4.setText(row[3]);
            if (row[1].contains("+")) {
                holder.cell2.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.up_text_color));
            } else if (row[1].contains("-") && row[1].length() > 1) {
                holder.cell2.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.down_text_color));
            } else {
                holder.cell2.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.unchange_text_color));
            }
        }


        // In mode 2 cell 2 shows a formatted number in the volume color, overriding the sign color
        // set above.
        if (mode == 2) {
            holder.cell2.setTextColor(UiHelper.resolveThemeAttr(convertView.getContext(), R.attr.vol_text_color));
            holder.cell2.setText(DateFormatter.formatNumber(row[1], 0));
        } else {
            holder.cell2.setText(row[1]);
        }
        return convertView;
    }

    public class TradeDetailsHolder {
        public TextView cell1;
        public TextView cell2;
        public TextView cell3;
        public TextView cell4;
    }
}
