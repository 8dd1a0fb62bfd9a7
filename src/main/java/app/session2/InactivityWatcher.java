/*
 * Runs a background loop that sleeps for the period chosen by interval and waits while paused. It
 * then uses the host, cast to MainActivity, to post work to the UI thread: onTabSelected(2) on the
 * top fragment of fragmentStack unless it is a SettingsFragment, a TimeUpdater, and logout when
 * interval equals the five-minute string. pause and resumeWatcher share lock with the loop;
 * setting stopped ends the loop after the current pass.
 */
package app.session2;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.BaseFragment;
import com.briletia.msebroker.activities.fragment.SettingsFragment;

import app.callbacks.TimeUpdater;

import java.util.Stack;

public class InactivityWatcher extends Thread {

	public interface Host {

	}

	public InactivityWatcher(Context c,
			Host host) {
		this.context = c;
		this.host = host;
		lock = new Object();
		this.paused = false;
		this.stopped = false;
	}

	public String interval;

	@Override
	public void run() {
		super.run();
		while (!stopped) {
		// A result of -1 means interval matched none of the known strings, so no sleep happens; a
		// null interval gives 0.
		if (getTimeoutMillis() != -1)
			try {
				Thread.sleep(getTimeoutMillis());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		synchronized (lock) {
			// The while re-checks paused after each wake, so the loop stays parked until
			// resumeWatcher clears the flag under the same lock.
			while (paused) {
				try {
					lock.wait();
				} catch (InterruptedException ie) {
				}
			}
		}
		if (host != null) {
		    String interval = this.interval;
		    MainActivity a = (MainActivity)host;
		    if(a!=null && a.fragmentStack!=null && a.fragmentStack.size()>0) {
                Fragment fragment = a.fragmentStack.lastElement();
                if(!(fragment instanceof SettingsFragment)) {
                    BaseFragment homeFragment = (BaseFragment) fragment;
                    a.runOnUiThread(() -> homeFragment.onTabSelected(2));
                }
                a.runOnUiThread(new TimeUpdater((MainActivity) a));
                if(a.getString(R.string.minute5).equals(interval)){
                    a.runOnUiThread(() -> a.logout(false));
                }}}
        }
	}

	public void pause() {
		synchronized(lock) {
			paused=true;
		}
	}

	public void resumeWatcher() {
		synchronized(lock) {
			paused=false;
			lock.notifyAll();
		}
	}
	/**
	 * Maps interval to milliseconds by comparing it with string resources, e.g. the seconds10
	 * string gives 10000.
	 */
	public int getTimeoutMillis() {
		if (this.interval != null) {
			if (this.interval.equals(context.getString(R.string.seconds5)))
				return 5000;
			if (this.interval.equals(context.getString(R.string.seconds10)))
				return 10000;
			if (this.interval.equals(context.getString(R.string.seconds15)))
				return 15000;
			if (this.interval.equals(context.getString(R.string.seconds20)))
				return 20000;
			if (this.interval.equals(context.getString(R.string.seconds25)))
				return 25000;
			if (this.interval.equals(context.getString(R.string.seconds30)))
				return 30000;
			if (this.interval.equals(context.getString(R.string.minute5)))
				return 300000;
		} else
			return 0;
		return -1;
	}

	public Object lock;
	public boolean paused;
	public Context context;
	public Host host;
	public boolean stopped;
}
