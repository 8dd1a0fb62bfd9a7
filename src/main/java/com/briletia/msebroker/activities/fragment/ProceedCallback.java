/*
 * Second step of the fund-shortfall flow. Confirming continues the parsed order through
 * TradeFragment.handleParsedOrder with the original PIN. Cancelling only re-enables the order
 * button that submitOrder had disabled.
 */
package com.briletia.msebroker.activities.fragment;

import app.ui.dialog.ConfirmationDialog;

public class ProceedCallback implements ConfirmationDialog.ConfirmationListener
{
    public final ShortFundCallback shortFundCallback;

    public ProceedCallback(ShortFundCallback shortFundCallback)
    {
        this.shortFundCallback = shortFundCallback;
    }

    @Override
    public void onCancel()
    {
        shortFundCallback.orderCallback.fragment.orderButton.setEnabled(true);
        shortFundCallback.orderCallback.fragment.orderButton.setFocusable(true);
    }

    @Override
    public void onConfirm()
    {
        TradeFragment.handleParsedOrder(shortFundCallback.orderCallback.fragment,
                shortFundCallback.orderCallback.password, shortFundCallback.parseRequest);
    }
}
