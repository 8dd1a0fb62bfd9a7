/*
 * Switches the trade form to buy mode when the buy tab is clicked. It resets the order form and
 * restyles the tabs and dividers from theme attributes. It shows the validity row only in order
 * entry mode 0, sets orderAction to 1 and rebuilds the order entry picker. It then moves the price
 * picker to a preset entry that matches the stock's best sell price.
 */
package app.ui.listeners;

import android.view.View;

import app.session2.UiHelper;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.TradeFragment;

public class BuyTabListener implements View.OnClickListener {

    public final TradeFragment tradeFragment;

    public BuyTabListener(TradeFragment tradeFragment) {
        this.tradeFragment = tradeFragment;
    }

    @Override
    public void onClick(View v) {

        // The form is reset first, so the styling and picker selection below are applied to a
        // cleared form.
        TradeFragment.resetOrderForm(tradeFragment);

        tradeFragment.buyDivider.setVisibility(View.VISIBLE);

        tradeFragment.buyButton.setBackgroundColor(UiHelper.resolveThemeAttr(tradeFragment.activity, R.attr.unselected_tab_color));
        tradeFragment.buyButton.setBackgroundResource(R.drawable.gradient_buy_tab);

        tradeFragment.sellDivider.setBackgroundColor(UiHelper.resolveThemeAttr(tradeFragment.activity, R.attr.up_text_color));
        tradeFragment.sellButton.setBackgroundColor(UiHelper.resolveThemeAttr(tradeFragment.activity, R.attr.unselected_tab_color));

        tradeFragment.buyDivider.setBackgroundColor(UiHelper.resolveThemeAttr(tradeFragment.activity, R.attr.up_text_color));
        tradeFragment.sellButton.setTextColor(UiHelper.getColorCompat(tradeFragment.activity, R.color.white));

        // Any orderEntryMode other than 0 hides the validity row.
        if (tradeFragment.orderEntryMode == 0) {
            tradeFragment.validityLayout.setVisibility(View.VISIBLE);
        } else {
            tradeFragment.validityLayout.setVisibility(View.GONE);
        }

        tradeFragment.orderAction = 1;
        tradeFragment.setupOrderEntryPicker();

        // select the best sell entry at the stock's sell price, else the first best buy entry
        boolean control = true;
        // Nothing is selected when stock info, its best sell price or the price list is missing.
        // labelList is read at the same index as priceList, so it must be at least as long.
        if (tradeFragment.stockInfo != null && tradeFragment.stockInfo.bestSellPrice != null && tradeFragment.priceList != null) {
            for (int i = 0; i < tradeFragment.priceList.size(); i++) {
                // Both price and label must match. Example: a best-sell label at index 3 holding
                // the stock's best sell price selects index 3, moves the picker there and copies
                // that label into the price prefix.
                if (tradeFragment.priceList.get(i).equals(tradeFragment.stockInfo.bestSellPrice) && tradeFragment.labelList.get(i).equals(tradeFragment.getString(R.string.best_sell))) {
                    tradeFragment.selectedIndex = i;
                    tradeFragment.pricePicker.setCurrentItem(i);
                    tradeFragment.pricePrefixText.setText(tradeFragment.labelList.get(tradeFragment.selectedIndex));
                    control = false;
                    break;
                }
            }
            // When no entry matches, the first best-buy entry at any price is used; if there is
            // none, the selection is not changed here.
            if (control) {
                for (int i = 0; i < tradeFragment.priceList.size(); i++) {
                    if (tradeFragment.labelList.get(i).equals(tradeFragment.getString(R.string.best_buy))) {
                        tradeFragment.selectedIndex = i;
                        tradeFragment.pricePicker.setCurrentItem(i);
                        tradeFragment.pricePrefixText.setText(tradeFragment.labelList.get(tradeFragment.selectedIndex));
                        break;
                    }
                }
            }
        }
    }
}
