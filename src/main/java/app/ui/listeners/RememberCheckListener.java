package app.ui.listeners;

import android.widget.CompoundButton;

import com.briletia.msebroker.activities.fragment.LoginFragment;

/**
 * Mirrors the remember-me checkbox into rememberMeChecked, which LoginTask reads after a successful
 * login.
 */
public class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {

	public final LoginFragment fragment;

	public RememberCheckListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		fragment.rememberMeChecked = isChecked;
	}
}
