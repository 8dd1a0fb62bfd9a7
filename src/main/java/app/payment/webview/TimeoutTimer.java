/*
 * One-shot countdown started from HostInteractor.onPageStarted. Ticks do nothing; on finish it
 * reports expiry to the view and clears timerActive so a later page start can arm a new timer.
 */
package app.payment.webview;

import android.os.CountDownTimer;

public class TimeoutTimer extends CountDownTimer {
  public final HostInteractor interactor;
  public final PaymentView view;

  public TimeoutTimer(HostInteractor interactor, long millisInFuture,
      long countDownInterval, PaymentView view) {
    super(millisInFuture, countDownInterval);
    this.interactor = interactor;
    this.view = view;
  }

  @Override
  public void onFinish() {
    view.onExpired();
    interactor.timerActive = false;
  }

  @Override
  public void onTick(long millisUntilFinished) {
  }
}
