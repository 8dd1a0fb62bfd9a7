/*
 * Shows up to 30 ranked entries in a three-column list item with a rank number; each entry is a
 * map of string arrays keyed by section codes. setData replaces the entries and empties
 * lastValues, the per-key memory of the last shown column-2 value, which getView uses to play a
 * slide animation when that value changes. Colors come from the theme through UiHelper: the first
 * column by the tier in HM[0], suspension state and H1I, the second and third by the entry kind in
 * H2I[0]. The holder field is overwritten on every getView call, so anything that outlives the
 * call copies it first.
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

import com.briletia.msebroker.activities.R;

import app.session2.UiHelper;
import app.util.DateFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopListAdapter extends BaseAdapter {

    /**
     * getView reads the keys H1, H1I, H2, H2I, H3 and HM without null checks, so every map needs
     * all six; H1 and H2 need two entries, H3 needs three when H2I[0] is "1", and HM needs three
     * for kind "1" and two for kind "2".
     */
    public List<Map<String, String[]>> sections;
    public TopListHolder holder;
    public Context context;
    /**
     * Keyed by HM[2], each value is the last header2[0] text bound for that key.
     */
    public Map<String, String> lastValues;

    public TopListAdapter(Context context) {
        this.context = context;
        lastValues = new HashMap<String, String>();
    }

    /**
     * Emptying lastValues means the first bind of each entry after new data only records a
     * baseline and plays no animation.
     */
    public void setData(List<Map<String, String[]>> sections) {
        if (lastValues.size() > 0) {
            lastValues.clear();
        }
        this.sections = sections;
    }

    @Override
    public int getCount() {
        // For example 45 sections give 30 rows, and a null list gives 0.
        return sections != null ? Math.min(sections.size(), 30) : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.top_list_item, parent, false);
            holder = new TopListHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TopListHolder) convertView.getTag();
        }

        // getCount caps the list at the top 30 rows, so every position asked for is bound here.
        if (position < 30) {
            holder.number.setText("0");
            Map<String, String[]> section = sections.get(position);

            String[] header = (String[]) section.get("H1");
            String[] headerInfo1 = (String[]) section.get("H1I");
            String[] header2 = (String[]) section.get("H2");
            String[] header3 = (String[]) section.get("H3");
            String[] header2Info = (String[]) section.get("H2I");
            String[] headerm = (String[]) section.get("HM");

            holder.header1Row1.setText(header[0]);
            holder.header1Row2.setText(header[1]);

            // Position 0 is shown as "1.".
            holder.number.setText(String.valueOf(position + 1) + ".");

            // Both first-column rows get the tier color first; the suspension and H1I checks below
            // run after it so they can override it, and the H1I check comes last so it wins on the
            // second row.
            holder.header1Row1.setTextColor(UiHelper.getTierTextColor(this.context, Integer.parseInt(headerm[0])));
            holder.header1Row2.setTextColor(UiHelper.getTierTextColor(this.context, Integer.parseInt(headerm[0])));
            // Only a three-element header carries the value passed to DateFormatter.isSuspended; a
            // two-element header never gets the suspended color.
            if (header.length == 3) {

                if (DateFormatter.isSuspended(header[2])) {
                    holder.header1Row1.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.supended_text_color));
                    holder.header1Row2.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.supended_text_color));
                }
            }
            if (headerInfo1[0].equals("2")) {
                holder.header1Row2.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.vol_text_color));
            }

            // Change detection runs only for kind "1". For key X, a first bind of "10.5" stores it
            // without animating; a later "10.6" differs as a float, so it is stored and animated;
            // "10.50" parses equal to "10.5", so nothing plays.
            if (header2Info[0].equals("1")) {
                if (lastValues.get(headerm[2]) != null) {
                    String lastVal = lastValues.get(headerm[2]);
                    if (Float.parseFloat(header2[0]) != Float.parseFloat(lastVal)) {
                        lastValues.put(headerm[2], header2[0]);
                        // One Animation object is started on both second-column views, its
                        // duration is forced to 500 ms whatever the resource says, and its
                        // listener clears both views when it ends.
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_down);
                        animation.setDuration(500);
                        // The listener captures this local copy because the shared holder field
                        // will point at another row's holder by the time the animation ends.
                        final TopListHolder animHolder = holder;
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            public void onAnimationEnd(Animation animation) {
                                animHolder.header2Row1.clearAnimation();
                                animHolder.header2Row2.clearAnimation();
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationStart(Animation animation) {
                            }
                        });
                        holder.header2Row1.startAnimation(animation);
                        holder.header2Row2.startAnimation(animation);
                        holder.header2Row1.setText(header2[0]);
                        holder.header2Row2.setText(header2[1]);
                    } else {
                        holder.header2Row1.setText(header2[0]);
                        holder.header2Row2.setText(header2[1]);
                    }

                } else {
                    lastValues.put(headerm[2], header2[0]);
                    holder.header2Row1.setText(header2[0]);
                    holder.header2Row2.setText(header2[1]);
                }

            } else {
                holder.header2Row1.setText(header2[0]);
                holder.header2Row2.setText(header2[1]);
            }
            holder.header3Row1.setText(header3[0]);
            holder.header3Row2.setText(header3[1]);
            // Kind "1" colors column 2 by the sign in header2[1]: "+" is up, and "-" counts as
            // down only with more text after it, so a bare "-" shows as unchanged.
            if (header2Info[0].equals("1")) {
                if (header2[1].contains("+")) {
                    holder.header2Row1.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.up_text_color));
                    holder.header2Row2.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.up_text_color));
                } else if (header2[1].contains("-") && header2[1].length() > 1) {
                    holder.header2Row1.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.down_text_color));
                    holder.header2Row2.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.down_text_color));
                } else {
                    holder.header2Row1.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.unchange_text_color));
                    holder.header2Row2.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.unchange_text_color));
                }

                // String.valueOf turns a null header3[2] into "null", which falls to the last
                // branch instead of throwing.
                if (String.valueOf(header3[2]).equals("B")) {
                    holder.header3Row1.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.up_text_color));
                } else if (String.valueOf(header3[2]).equals("S")) {
                    holder.header3Row1.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.down_text_color));
                } else {
                    holder.header3Row1.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.ace_text_color));
                }

                // header3[1] is read as an integer before its first "%": "75%" gives 75 and the up
                // color, "30%" the down color, and "0%" or a negative value the non-selected
                // color; a non-integer such as "50.5%" throws NumberFormatException.
                if (Integer.parseInt(header3[1].split("%")[0]) >= 51) {
                    holder.header3Row2.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.up_text_color));
                } else if (Integer.parseInt(header3[1].split("%")[0]) > 0 && Integer.parseInt(header3[1].split("%")[0]) < 51) {
                    holder.header3Row2.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.down_text_color));
                } else {
                    holder.header3Row2.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.non_selected_color_light));
                }
            } else if (header2Info[0].equals("2")) {
                double openValue = Double.parseDouble(DateFormatter.getReferencePrice(Integer.parseInt(headerm[1])));
                double rec2 = Double.parseDouble(header2[0]);
                double rec3 = Double.parseDouble(header2[1]);
                if (rec2 > openValue) {
                    holder.header2Row1.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.up_text_color));
                } else if (rec2 < openValue && rec2 != 0) {
                    holder.header2Row1.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.down_text_color));
                } else {
                    holder.header2Row1.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.unchange_text_color));
                }
                if (rec3 > openValue) {
                    holder.header2Row2.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.up_text_color));
                } else if (rec3 < openValue && rec3 != 0) {
                    holder.header2Row2.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.down_text_color));
                } else {
                    holder.header2Row2.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.unchange_text_color));
                }

                holder.header3Row1.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.vol_text_color));
                holder.header3Row2.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.vol_text_color));

            }
        }

        return convertView;
    }


    /**
     * Caches the seven TextViews of one inflated item so each is looked up once.
     */
    public class TopListHolder {
        public TextView header1Row1;
        public TextView header1Row2;
        public TextView header2Row1;
        public TextView header2Row2;
        public TextView header3Row1;
        public TextView header3Row2;
        public TextView number;

        public TopListHolder(View convertView) {
            this.header1Row1 = (TextView) convertView.findViewById(R.id.h1row1);
            this.header1Row2 = (TextView) convertView.findViewById(R.id.h1row2);
            this.header2Row1 = (TextView) convertView.findViewById(R.id.h2row1);
            this.header2Row2 = (TextView) convertView.findViewById(R.id.h2row2);
            this.header3Row1 = (TextView) convertView.findViewById(R.id.h3row1);
            this.header3Row2 = (TextView) convertView.findViewById(R.id.h3row2);
            this.number = (TextView) convertView.findViewById(R.id.no);
        }
    }
}
