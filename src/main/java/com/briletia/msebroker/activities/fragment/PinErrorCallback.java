/*
 * After an order error notice is closed, reopens the PIN dialog only when the server's error text
 * contains "invalid trading pin". Any other error simply closes.
 */
package com.briletia.msebroker.activities.fragment;

import app.network.parser.ParseRequest;
import app.ui.dialog.NoticeDialog;

public class PinErrorCallback implements NoticeDialog.NoticeListener
{
    public final ParseRequest parseRequest;
    public final OrderCallback orderCallback;

    public PinErrorCallback(OrderCallback orderCallback, ParseRequest parseRequest)
    {
        this.orderCallback = orderCallback;
        this.parseRequest = parseRequest;
    }

    @Override
    public void onOk()
    {
        if (parseRequest.parser.errorMessage.contains("invalid trading pin"))
        {
            TradeFragment.retryPin(orderCallback.fragment);
        }
    }
}
