/*
 * Switches the trade form to sell mode when the sell tab is clicked. It resets the order form,
 * restyles the tabs and dividers with the down color and shows the order entry row. It shows the
 * validity row only in order entry mode 0, rebuilds the order entry picker and sets orderAction to
 * 2. It then moves the price picker to a best-buy entry, preferring one at the stock's best buy
 * price.
 */
package app.ui.listeners;

import android.view.View;

import app.session2.UiHelper;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.TradeFragment;

public class SellTabListener implements View.OnClickListener {

    public final TradeFragment tradeFragment;

    public SellTabListener(TradeFragment tradeFragment) {
        this.tradeFragment = tradeFragment;
    }

    @Override
    public void onClick(View v) {
        // The reset runs first, so the sell styling and price selection are applied to a cleared
        // form.
        TradeFragment.resetOrderForm(tradeFragment);
        tradeFragment.buyButton.setBackgroundColor(UiHelper.resolveThemeAttr(tradeFragment.activity, R.attr.unselected_tab_color));

        tradeFragment.sellDivider.setVisibility(View.VISIBLE);
        tradeFragment.sellDivider.setBackgroundColor(UiHelper.resolveThemeAttr(tradeFragment.activity, R.attr.down_text_color));
        tradeFragment.buyDivider.setBackgroundColor(UiHelper.resolveThemeAttr(tradeFragment.activity, R.attr.down_text_color));
        tradeFragment.sellButton.setBackgroundResource(R.drawable.gradient_sell_tab);
        tradeFragment.buyButton.setTextColor(UiHelper.getColorCompat(tradeFragment.activity, R.color.white));
        tradeFragment.orderEntryRow.setVisibility(View.VISIBLE);

        // Any orderEntryMode other than 0 hides the validity row.
        if (tradeFragment.orderEntryMode == 0) {
            tradeFragment.validityLayout.setVisibility(View.VISIBLE);
        } else {
            tradeFragment.validityLayout.setVisibility(View.GONE);
        }

        tradeFragment.setupOrderEntryPicker();
        tradeFragment.orderAction = 2;

        // select the best buy entry at the stock's buy price, else the first best buy entry
        if (tradeFragment.stockInfo != null && tradeFragment.stockInfo.bestBuyPrice != null && tradeFragment.priceList != null) {
            boolean control = true;
            // Nothing is selected when stock info, its best buy price or the price list is
            // missing. labelList is read at the same index as priceList, so it must be at least as
            // long.
            for (int i = 0; i < tradeFragment.priceList.size(); i++) {
                // Example: a best-buy label at index 2 holding the stock's best buy price selects
                // index 2, moves the picker there and shows that label as the price prefix.
                if (tradeFragment.priceList.get(i).equals(tradeFragment.stockInfo.bestBuyPrice) && tradeFragment.labelList.get(i).equals(tradeFragment.getString(R.string.best_buy))) {
                    tradeFragment.selectedIndex = i;
                    tradeFragment.pricePicker.setCurrentItem(i);
                    tradeFragment.pricePrefixText.setText(tradeFragment.labelList.get(tradeFragment.selectedIndex));
                    control = false;
                    break;
                }
            }
            // When no price matches, the first best-buy entry at any price is chosen; if there is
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
