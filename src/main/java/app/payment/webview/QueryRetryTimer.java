/*
 * Countdown whose ticks do nothing. When it finishes, it increments the owning StatusQuery's
 * retryCount and calls queryStatus again with the extras and view kept by the ErrorCallback.
 */
package app.payment.webview;

import android.os.CountDownTimer;

/**
 * Runs the status query again when it finishes.
 */
public class QueryRetryTimer extends CountDownTimer {
  public final StatusQuery.ErrorCallback task;

  public QueryRetryTimer(StatusQuery.ErrorCallback task, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.task = task;
  }

  @Override
  public void onFinish() {
    task.owner.retryCount++;
    task.owner.queryStatus(task.bundle, task.view);
  }

  @Override
  public void onTick(long millisUntilFinished) {
  }
}
