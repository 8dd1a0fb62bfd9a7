/*
 * Decides what a cancel-dialog click does, using the activity's last page URL, its cancel URL and
 * the StatusQuery state. An MPE token blocks leaving and sets mpeAborted. After a timeout, only a
 * back warning is shown. Otherwise, on the return page it finishes with the cancel URL's TxnStatus
 * or with -999 "Buyer cancelled". Anywhere else it marks the query timed out and asks the server
 * for the status.
 */
package app.payment.webview;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.obsaria.sdk.payment.PaymentActivity;

import app.util.DateFormatter;

public class CancelDialogListener implements DialogInterface.OnClickListener {
  public final PaymentActivity activity;
  public CancelDialogListener(PaymentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    PaymentPresenter presenter = activity.presenter;

    String current_url = activity.lastPageUrl, cancelUrl = activity.cancelUrl;
    // The presenter always builds its query as a StatusQuery, so this cast holds.
    StatusQuery state = (StatusQuery) presenter.query;
    if(state.mpeToken){
      // MPE token: exit is not allowed
      presenter.showExitWarning();
      state.mpeAborted = true;
    } else if(!state.timedOut){
      if(TextUtils.isEmpty(cancelUrl)){
        if(TextUtils.isEmpty(current_url) ||
            current_url.contains(state.returnUrl)){
          presenter.finishWithResult(-999,
              DateFormatter.createResultIntent(-999,
                  "Buyer cancelled", ""), false);
          return;
        }
      } else if(current_url != null && current_url.contains(state.returnUrl) && !TextUtils.isEmpty(cancelUrl)){
        Uri current_uri = Uri.parse(cancelUrl);
        if(current_uri.getEncodedQuery() != null && !TextUtils.isEmpty(current_uri.getQueryParameter("TxnStatus"))){
          if(TextUtils.isDigitsOnly(current_uri.getQueryParameter("TxnStatus"))){
            if(state.triggerReturnUrl)
              presenter.onUrlChanged(cancelUrl);
            else{
              int status = Integer.parseInt(current_uri.getQueryParameter("TxnStatus"));
              presenter.finishWithResult(status, DateFormatter.createResultIntent(
                  status, current_uri.getQueryParameter("TxnMessage"),
                  DateFormatter.getResponseData(current_uri)), false);
            }
            return;
          }
        }
        presenter.finishWithResult(-999,
            DateFormatter.createResultIntent(-999,
                "Buyer cancelled", ""), false);
        return;
      }
      // Otherwise verify the payment status with the server
      state.timedOut = true;
      presenter.startQuery();
    } else {
      presenter.showBackWarning();
    }
  }
}
