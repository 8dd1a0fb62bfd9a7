/*
 * Handles the server reply to an offline deposit submission from the listing fragment. All three
 * callbacks first re-enable the submit button and hide the progress bar. A reply containing
 * SESSEXPD goes to session-expiry handling. Any other reply is parsed as JSON into a
 * CommonReponseObject: flag "0" shows a success dialog, and any other flag shows the server
 * message or a generic failure text.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.session2.UiHelper;
import app.ui.dialog.NoticeDialog;

import com.briletia.msebroker.activities.api.parser.gson.CommonReponseObject;
import com.briletia.msebroker.activities.fragment.OfflineDepositListingFragment;
import com.briletia.msebroker.activities.fragment.PaymentStatusListingFragment;

public class DepositResponseListener
        implements TradingApi.TradingCallback {

    public final OfflineDepositListingFragment fragment;

    public void onError(Throwable throwable)
    {
        fragment.submitButton.setEnabled(true);
        fragment.progressBar.setVisibility(View.GONE);
        fragment.showLoading("Failed, Please try again.");
    }

    public void onServerError(String s)
    {
        fragment.submitButton.setEnabled(true);
        fragment.progressBar.setVisibility(View.GONE);
        fragment.showLoading("Failed, Please try again.");
    }

    public void onSuccess(String s)
    {
        fragment.submitButton.setEnabled(true);
        fragment.progressBar.setVisibility(View.GONE);
        s.toString();
        // An empty reply changes nothing beyond the restored button and progress bar; a null reply
        // throws.
        if (!s.equals(""))
        {
            if (s.contains("SESSEXPD"))
            {
                ResponseParser.getInstance(fragment.activity).parseSessionExpiry(s);
                fragment.activity.showSessionExpired();
            } else
            {
                CommonReponseObject responseJson = (CommonReponseObject) UiHelper.getInstance().parseJson(s, CommonReponseObject.class);
                String flag = responseJson.responseFlag;
                if (flag != null && flag.equals("0"))
                {
                    fragment.showDialog("Deposit Submitted", new NoticeDialog.NoticeListener() {

                        public void onOk()
                        {
                            // Goes back one step before pushing the DEPOSIT status list, where
                            // PaymentResponseListener goes back three times.
                            fragment.activity.onBackPressed();
                            PaymentStatusListingFragment nextFragment = PaymentStatusListingFragment.newInstance("DEPOSIT");
                            fragment.activity.showFragment(nextFragment, -1, false);
                        }

                    });
                } else
                {
                    String errorMsg = responseJson.responseMsg;
                    if (errorMsg != null)
                    {
                        // A non-null but empty message is shown as it is.
                        fragment.showLoading(errorMsg);
                    } else
                    {
                        fragment.showLoading("Failed, Please try again.");
                    }
                }
            }
        }
    }

    public DepositResponseListener(OfflineDepositListingFragment fragment1)
    {
        super();
        fragment = fragment1;
    }

}
