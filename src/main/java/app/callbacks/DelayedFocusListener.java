/*
 * When the notice is acknowledged, waits 500 ms and then toggles the soft keyboard through
 * UiHelper.
 */
package app.callbacks;

import android.widget.EditText;

import app.session2.UiHelper;
import app.ui.dialog.NoticeDialog;

import com.briletia.msebroker.activities.MainActivity;

/**
 * After a 500ms delay, toggles the soft keyboard for the activity's input field.
 */
public class DelayedFocusListener implements NoticeDialog.NoticeListener {

    public final MainActivity activity;

    public DelayedFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOk() {
        EditText inputField = activity.searchInput;
        // The delay is posted on searchInput, so nothing happens when that field is null; the
        // toggle itself is given the activity, not the field.
        if (inputField != null) {
            inputField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UiHelper.toggleKeyboard(activity);
                }
            }, 500L);
        }
    }
}
