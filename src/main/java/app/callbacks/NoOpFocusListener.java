/*
 * A notice listener that ignores its activity argument and does nothing when the notice is
 * acknowledged.
 */
package app.callbacks;

import app.ui.dialog.NoticeDialog;

import com.briletia.msebroker.activities.MainActivity;

/**
 * No-op notice listener.
 */
public class NoOpFocusListener implements NoticeDialog.NoticeListener {

    public NoOpFocusListener(MainActivity activity) {
    }

    @Override
    public void onOk() {
    }
}
