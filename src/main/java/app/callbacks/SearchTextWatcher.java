/*
 * Watches the main activity's search field and reacts after each edit. With three or more
 * characters it restarts a one-second countdown on the activity's UI handler that runs the
 * activity's hideKeyboardRunnable, so each new keystroke pushes the run back. Below three
 * characters any pending run is cancelled. It also swaps the search icon for the clear button
 * whenever the field holds any text.
 */
package app.callbacks;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.briletia.msebroker.activities.MainActivity;

public class SearchTextWatcher implements android.text.TextWatcher {

    public final MainActivity activity;

    public SearchTextWatcher(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Example: typing "abc" posts the runnable; typing "d" within 1000 ms removes and reposts
        // it, so it fires 1000 ms after the last edit.
        if (activity.searchInput.getText().length() >= 3) {
            //Start search
            if (activity.uiHandler == null) {
                // The handler is created lazily on first need and then kept on the activity for
                // later edits.
                activity.uiHandler = new Handler();
            }
            activity.uiHandler.removeCallbacks(activity.hideKeyboardRunnable);
            activity.uiHandler.postDelayed(activity.hideKeyboardRunnable, 1000L);
        } else {
            if (activity.uiHandler != null && activity.hideKeyboardRunnable != null)
                activity.uiHandler.removeCallbacks(activity.hideKeyboardRunnable);
        }
        //change icon to clear button
        if (activity.searchInput.getText().toString().length() > 0) {
            activity.clearButton.setVisibility(View.VISIBLE);
            activity.searchIcon.setVisibility(View.INVISIBLE);
        } else {
            activity.clearButton.setVisibility(View.INVISIBLE);
            activity.searchIcon.setVisibility(View.VISIBLE);
        }
    }
}
