/*
 * Resets search state when the user touches the view it is attached to. A down touch while
 * searchActive is set clears the flag and, if a SearchFragment is on top of the activity's
 * fragment stack, hides its results.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.fragment.SearchFragment;

public class SearchTouchListener implements View.OnTouchListener {

    public final MainActivity activity;

    public SearchTouchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The flag is cleared here, so later touches do nothing until it is set again.
        if (event.getAction() == MotionEvent.ACTION_DOWN && activity.searchActive) {
            activity.searchActive = false;
            if (activity.fragmentStack != null && activity.fragmentStack.size() > 0 && activity.fragmentStack.lastElement() != null
                    && activity.fragmentStack.lastElement() instanceof SearchFragment) {
                SearchFragment fragment = (SearchFragment) activity.fragmentStack.lastElement();
                fragment.hideResults();
            }
        }
        // Returning false lets the view handle the touch as usual.
        return false;
    }
}
