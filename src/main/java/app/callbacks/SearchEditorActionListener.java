/*
 * Handles the search key on the soft keyboard of the main activity's search field. On a search
 * action it sets the activity's searchActive flag. It then either hides the keyboard and passes
 * the typed text to the search fragment on top of the activity's fragment stack, or, when the
 * field is empty, shows a notice asking for a keyword. That notice cannot be dismissed by back or
 * outside touches, and its listener is a DelayedFocusListener. SearchTouchListener reads and
 * clears the same flag.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.ui.dialog.NoticeDialog;
import app.session2.UiHelper;
import app.util.StringUtils;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.SearchFragment;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final MainActivity activity;

    public SearchEditorActionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions, such as done or next, fall straight through to the unconsumed
        // return.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.searchActive = true;
            if (!StringUtils.isEmpty(activity.searchInput,"")) {
                UiHelper.hideKeyboard(activity, activity.searchInput);
                // The search runs only when the top of the stack is a SearchFragment; with any
                // other fragment on top the keyboard is hidden but nothing is searched.
                if (activity.fragmentStack != null && activity.fragmentStack.size()>0 && activity.fragmentStack.lastElement()!=null
                        && activity.fragmentStack.lastElement() instanceof SearchFragment) {
                    SearchFragment fragment = (SearchFragment) activity.fragmentStack.lastElement();
                    fragment.searchSymbol(activity.searchInput.getText().toString());
                }
            } else {
                String sr = activity.getString(R.string.enter_keyword);
                try {
                    NoticeDialog dialog = new NoticeDialog(activity);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.message = sr;
                    // The listener receives the activity so it can act on the main screen after
                    // the notice closes.
                    dialog.listener = new DelayedFocusListener(activity);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still runs
        // afterwards.
        return false;
    }

}
