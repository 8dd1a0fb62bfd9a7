package app;

import android.view.View;

import com.briletia.msebroker.activities.MainActivity;

/**
 * The floating menu button's tap: opens or closes the grid menu, as the toolbar's menu icon does.
 */
public class DateFormatCallback implements View.OnClickListener {
    public final MainActivity activity;

    public DateFormatCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleGridMenu();
    }
}
