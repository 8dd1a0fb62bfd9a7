/*
 * Shows a list of price strings in a picker and colours each one against a reference price. The
 * ListPickerAdapter superclass builds the row view from the price_picker_item layout. getView then
 * writes the price into the price TextView and picks the up, down or unchanged colour.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.DateFormatter;
import app.session2.UiHelper;
import app.widget.picker.adapters.ListPickerAdapter;

import com.briletia.msebroker.activities.R;

import java.util.List;

/**
 * Colours each price against the value DateFormatter.formatPrice gives for basePrice.
 */
public class PricePickerAdapter extends ListPickerAdapter {

    public List<String> prices;
    public int basePrice;

    public PricePickerAdapter(Context context, List<String> prices, int basePriceId) {
        super(context, R.layout.price_picker_item, 0);
        textResourceId = R.id.price;

        this.prices = prices;
        this.basePrice = basePriceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView priceView = view.findViewById(R.id.price);
        priceView.setText(this.prices.get(position));

        String price = this.prices.get(position);
        String closePrice = DateFormatter.formatPrice(basePrice);

        // Both strings are compared as doubles. If formatPrice returns "10.50", then "10.60" is
        // up, "10.40" is down and "10.5" is unchanged; either string failing to parse throws.
        if (Double.parseDouble(price) > Double.parseDouble(closePrice)) {
            priceView.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.up_text_color));
        } else if (Double.parseDouble(price) < Double.parseDouble(closePrice)) {
            priceView.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.down_text_color));
        } else {
            priceView.setTextColor(UiHelper.resolveThemeAttr(this.context, R.attr.unchange_text_color));
        }

        return view;
    }

    public int getPriceCount() {
        return this.prices.size();
    }

}
