package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.StockTradeDetailFragment;

public class StockTradeDetailClickListener implements View.OnClickListener {
    public final StockTradeDetailFragment fragment;

    public StockTradeDetailClickListener(StockTradeDetailFragment stockTradeDetailFragment) {
        this.fragment = stockTradeDetailFragment;
    }

    /**
     * setupGroupDialog runs before show on every click, so fragment.groupDialog is read only after it
     * returns.
     */
    @Override
    public void onClick(View view) {
        fragment.setupGroupDialog();
        fragment.groupDialog.show();
    }
}
