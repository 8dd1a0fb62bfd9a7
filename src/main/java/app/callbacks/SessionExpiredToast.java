/*
 * A runnable that shows a short toast with the session_expired string, using the held MainActivity
 * as its context.
 */
package app.callbacks;

import android.app.Activity;
import android.widget.Toast;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.R;

/**
 * Shows the session expired toast.
 */
public class SessionExpiredToast implements Runnable {

    public final MainActivity activity;

    public SessionExpiredToast(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The local variable shadows the field with the same object, typed as Activity.
        Activity activity = this.activity;
        Toast.makeText(activity, activity.getString(R.string.session_expired), Toast.LENGTH_SHORT).show();
    }
}
