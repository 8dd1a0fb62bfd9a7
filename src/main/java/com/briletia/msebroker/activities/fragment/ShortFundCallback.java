/*
 * First step of the fund-shortfall flow. OrderCallback shows the shortfall text in a notice with
 * this listener. Its OK opens a "proceed?" confirmation whose ProceedCallback carries this
 * object's OrderCallback and parsed request forward to TradeFragment.handleParsedOrder.
 */
package com.briletia.msebroker.activities.fragment;

import app.network.parser.ParseRequest;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.NoticeDialog;

import com.briletia.msebroker.activities.R;

public class ShortFundCallback implements NoticeDialog.NoticeListener
{
    public final OrderCallback orderCallback;
    public final ParseRequest parseRequest;

    public ShortFundCallback(OrderCallback orderCallback, ParseRequest parseRequest)
    {
        this.orderCallback = orderCallback;
        this.parseRequest = parseRequest;
    }

    @Override
    public void onOk()
    {
        // This confirmation is not stored on the fragment, unlike the next-day prompt.
        ConfirmationDialog confirmationDialog =
                new ConfirmationDialog(orderCallback.fragment.activity, new ProceedCallback(this));
        confirmationDialog.title = orderCallback.fragment.getString(R.string.notice);
        confirmationDialog.message = "Would you like to proceed?";
        confirmationDialog.show();
    }
}
