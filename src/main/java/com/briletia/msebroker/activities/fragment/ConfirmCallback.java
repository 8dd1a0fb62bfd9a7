/*
 * Runs when the user accepts the next-day notice that OrderCallback shows. It marks the fragment
 * as next-day confirmed and sends the same order again with the saved PIN and the stored
 * next_trade_date preference. Cancelling does nothing.
 */
package com.briletia.msebroker.activities.fragment;

import app.ui.dialog.ConfirmationDialog;

public class ConfirmCallback implements ConfirmationDialog.ConfirmationListener
{
    public final OrderCallback orderCallback;

    public ConfirmCallback(OrderCallback orderCallback)
    {
        this.orderCallback = orderCallback;
    }

    @Override
    public void onCancel()
    {
    }

    @Override
    public void onConfirm()
    {
        TradeFragment fragment = orderCallback.fragment;
        fragment.nextDayConfirmed = true;
        fragment.submitOrder(orderCallback.password,
                fragment.session.prefs.getString("next_trade_date", null));
    }
}
