package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.AccSummaryFragment;

/**
 * Returns true from every long click, which marks the event as handled so Android does no further
 * long-press handling.
 */
public  class ConsumingLongClickListener implements View.OnLongClickListener {

    public ConsumingLongClickListener(AccSummaryFragment context) {}

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
