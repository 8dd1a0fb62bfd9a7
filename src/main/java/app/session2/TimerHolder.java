/*
 * Shared holder of a countdown timer, the callback it was first created with, and a ticking flag.
 * cancelTimer stops the timer and nulls it, so IdleTimer.onFinish does not restart it.
 */
package app.session2;

import android.os.CountDownTimer;

public class TimerHolder {
	public static TimerHolder instance;
	public static TimerHolder getInstance(Callback2 callback) {
		if (instance == null)
			instance = new TimerHolder(callback);
		return instance;
	}

	public void cancelTimer(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	public CountDownTimer timer;
	public Callback2 callback;
	public boolean ticking;

	public interface Callback2 {

	}

	public TimerHolder(Callback2 callback) {
		this.callback = callback;
	}
}
