/*
 * Implements the order preview callback by keeping the trade fragment given to its constructor.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.fragment.OrderPreviewFragment;
import com.briletia.msebroker.activities.fragment.TradeFragment;

public class OrderPreviewListener
    implements OrderPreviewFragment.PreviewCallback
{

    public final TradeFragment fragment;


    public OrderPreviewListener(TradeFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
}
