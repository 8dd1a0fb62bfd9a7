/*
 * Switches between direct submission and preview when the skip-confirmation box changes. Checking
 * it clears autoConfirm, labels the order button for submit and shows the checked drawable.
 * Unchecking it sets autoConfirm, labels the button for preview and shows the unchecked drawable.
 */
package app.ui.listeners;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.session2.UiHelper;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.TradeFragment;

public class OrderModeCheckListener implements CheckBox.OnCheckedChangeListener {

    public final TradeFragment tradeFragment;

    public OrderModeCheckListener(TradeFragment tradeFragment) {

        this.tradeFragment = tradeFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            tradeFragment.autoConfirm = false;
            tradeFragment.orderButton.setText(tradeFragment.getString(R.string.submit));
            // The drawable comes from a theme attribute, so the box's look is driven by this
            // listener rather than by the default checkbox state.
            tradeFragment.skipConfirmationBox.setButtonDrawable(UiHelper.resolveThemeResource(tradeFragment.activity, R.attr.checkbox_on));
        } else {
            tradeFragment.autoConfirm = true;
            tradeFragment.orderButton.setText(tradeFragment.getString(R.string.order_preview));
            tradeFragment.skipConfirmationBox.setButtonDrawable(UiHelper.resolveThemeResource(tradeFragment.activity, R.attr.checkbox_off));
        }
    }
}
