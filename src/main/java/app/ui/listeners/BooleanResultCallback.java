/*
 * Casts the received value to Boolean and does nothing else with it; any non-Boolean value throws
 * ClassCastException.
 */
package app.ui.listeners;

import android.webkit.ValueCallback;

import com.briletia.msebroker.activities.fragment.AccSummaryFragment;

public class BooleanResultCallback implements ValueCallback {
    public BooleanResultCallback(AccSummaryFragment context) {}

    @Override
    public void onReceiveValue(Object value) {
        Boolean result = (Boolean) value;
    }
}
