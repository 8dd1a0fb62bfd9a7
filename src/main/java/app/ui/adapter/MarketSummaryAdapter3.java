/*
 * Binds a list of ObservableStore entries to market summary rows, each showing a title, four
 * underlined values, a volume and a change figure read by field code. The title colour comes from
 * the tier of the sector code passed to the constructor, the volume colour from mode, and the
 * change colour from the percentage in the change text. Clicks on the title and the four value
 * views go to listener with the view's text, a column index and the adapter position.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.ObservableStore;
import app.session2.UiHelper;
import app.ui.listeners.MarketSummaryDetailListener;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;

public class MarketSummaryAdapter3 extends RecyclerView.Adapter {

    /**
     * May stay null; getItemCount then reports no rows.
     */
    public ArrayList<ObservableStore> items;
    public Context context;
    /**
     * Only the value 1005 changes anything here: it selects text_color1 for the volume instead of
     * vol_text_color.
     */
    public int mode;
    /**
     * Parsed with Integer.parseInt on every bind, so it must be a decimal integer string.
     */
    public String sectorColorCode;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SummaryViewHolder summaryViewHolder = (SummaryViewHolder) holder;

        ObservableStore map = (ObservableStore) items.get(position);

        // Set the text content for each TextView
        summaryViewHolder.titleText.setText(map.getString("265"));
        summaryViewHolder.titleText.setTextColor(UiHelper.getTierTextColor(context, Integer.parseInt(sectorColorCode)));

        SpannableString content1 = new SpannableString(map.getString("214"));
        content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
        SpannableString content2  = new SpannableString(map.getString("215"));
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
        SpannableString content3  = new SpannableString(map.getString("217"));
        content3.setSpan(new UnderlineSpan(), 0, content3.length(), 0);
        SpannableString content4  = new SpannableString(map.getString("219"));
        content4.setSpan(new UnderlineSpan(), 0, content4.length(), 0);

        summaryViewHolder.row1Text.setText(content1);
        summaryViewHolder.row2Text.setText(content2);
        summaryViewHolder.row3Text.setText(content3);
        summaryViewHolder.row4Text.setText(content4);

        summaryViewHolder.volumeText.setText(map.getString("999999"));
        // the volume colour depends on the adapter mode
        if(mode == 1005){

            summaryViewHolder.volumeText.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.text_color1));
        }else{

            summaryViewHolder.volumeText.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.vol_text_color));
        }
        String volChangeValue = map.getString("999990");
        // The change colour follows the number when the value contains "%". Without it, the
        // neutral colour is used.
        if (volChangeValue.contains("%")) {
            // The text before the first "%" must parse as an integer: "65%" gives 65, at least 51,
            // so the up colour; "30%" gives the down colour; "0%" or a negative number falls to
            // the neutral colour.
            String[] parts = volChangeValue.split("%");
            String firstPart = parts[0];

            if (Integer.parseInt(firstPart) >= 51) {
                summaryViewHolder.changeText.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
            } else if (Integer.parseInt(firstPart) > 0 && Integer.parseInt(firstPart) < 51) {
                summaryViewHolder.changeText.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
            } else {
                summaryViewHolder.changeText.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.non_selected_color_light));
            }
        } else {
            summaryViewHolder.changeText.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.non_selected_color_light));
        }

        // The change text is shown as received, "%" included.
        summaryViewHolder.changeText.setText(map.getString("999990"));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with attachToRoot false so that RecyclerView adds them to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mkt_summary_list_item, parent, false);


        return new SummaryViewHolder(view);
    }



    /**
     * Non-static inner class, so onClick can reach the enclosing adapter's listener.
     */
    public class SummaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public TextView row1Text;
        public TextView row2Text;
        public TextView row3Text;
        public TextView row4Text;
        public TextView volumeText;
        public TextView changeText;

        public SummaryViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.h1row1);
            row1Text = view.findViewById(R.id.h2row1);
            row2Text = view.findViewById(R.id.h2row2);
            row3Text = view.findViewById(R.id.h2row3);
            row4Text = view.findViewById(R.id.h2row4);
            volumeText = view.findViewById(R.id.h3row1);
            changeText = view.findViewById(R.id.h3row2);
            // Volume and change views get no click listener; only the title and the four values
            // report clicks.
            titleText.setOnClickListener(this);
            row1Text.setOnClickListener(this);
            row2Text.setOnClickListener(this);
            row3Text.setOnClickListener(this);
            row4Text.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // listener is declared as OnItemActionListener but is cast to
            // MarketSummaryDetailListener here, so whatever is assigned must implement that type
            // as well; with no listener, clicks are ignored.
            if (listener != null) {
                switch (v.getId()) {

                    // Both the title and the first value report row1Text's text with index 0; the
                    // second, third and fourth values pass 1, 3 and 4. Position is read at click
                    // time through getAdapterPosition.
                    case R.id.h1row1:
                        ((MarketSummaryDetailListener) listener).onItemAction( "" + row1Text.getText(), 0, SummaryViewHolder.this.getAdapterPosition());

                        break;
                    case R.id.h2row1:
                        ((MarketSummaryDetailListener) listener).onItemAction( "" + row1Text.getText(), 0, SummaryViewHolder.this.getAdapterPosition());

                        break;
                    case R.id.h2row2:
                        ((MarketSummaryDetailListener) listener).onItemAction( "" + row2Text.getText(), 1, SummaryViewHolder.this.getAdapterPosition());

                        break;
                    case R.id.h2row3:
                        ((MarketSummaryDetailListener) listener).onItemAction( "" + row3Text.getText(), 3, SummaryViewHolder.this.getAdapterPosition());

                        break;
                    case R.id.h2row4:
                        ((MarketSummaryDetailListener) listener).onItemAction( "" + row4Text.getText(), 4, SummaryViewHolder.this.getAdapterPosition());

                        break;
                }
            }
        }
    }
    public MarketSummaryAdapter3(Context context, String SectorCode) {

        this.context = context;
        sectorColorCode =SectorCode;

    }
    @Override
    public int getItemCount() {

        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Set by the caller after construction; until then it is null and onClick does nothing.
     */
    public OnItemActionListener listener;


    public interface OnItemActionListener {
        void onItemAction(String columnName, int itemIndex, int position);
    }
}
