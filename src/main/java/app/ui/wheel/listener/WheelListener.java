package app.ui.wheel.listener;

import com.briletia.msebroker.activities.custom_views.antistatic.spinnerwheel.AbstractWheel;

/**
 * Told when a user's scroll moves the wheel to another item.
 */
public interface WheelListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
