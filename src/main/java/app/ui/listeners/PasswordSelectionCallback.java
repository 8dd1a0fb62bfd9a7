package app.ui.listeners;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.briletia.msebroker.activities.fragment.LoginFragment;

/**
 * Selection action mode of the password field on the login screen: it is never started, so the
 * field offers no cut, copy or paste menu.
 */
public class PasswordSelectionCallback implements ActionMode.Callback {
    public final LoginFragment fragment;

    public PasswordSelectionCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
