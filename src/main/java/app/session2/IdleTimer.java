package app.session2;

import android.os.CountDownTimer;

import com.briletia.msebroker.activities.MainActivity;

import app.net.AppConfig;

public class IdleTimer extends CountDownTimer {

	public IdleTimer(TimerHolder timerHolder, long m, long n) {
		super(m, n);
		this.owner = timerHolder;
	}

	@Override
	public void onFinish() {
		owner.ticking = false;
		// skipLogout suppresses only one expiry. It is cleared here, so the next expiry logs out.
		if (!AppConfig.skipLogout) {
			// log out once the idle period has run out, unless suppressed
			MainActivity activity = (MainActivity) owner.callback;
			// loginPending keeps logout from being called twice.
			if (!MainActivity.inBackground && !MainActivity.loggedOut && !activity.loginPending) {
				activity.loginPending = true;
				activity.logout(false);
			}
		} else
			AppConfig.skipLogout = false;
		// Restarting the holder's timer makes it repeat until cancelTimer nulls it.
		if (owner.timer != null)
			owner.timer.start();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		String.valueOf(millisUntilFinished);
		owner.ticking = true;
	}

	public final TimerHolder owner;
}
