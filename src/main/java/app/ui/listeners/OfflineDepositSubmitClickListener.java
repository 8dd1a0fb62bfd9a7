/*
 * Submits the offline deposit listing and picks one of two requests by the fragment's mode. When
 * mode differs from paymentMode, every item in the shared static deposit list goes into one JSON
 * body with the remarks, sent through requestPassOfflineDeposit and answered by
 * DepositResponseListener. Otherwise the deposits must cover the settlement total, and the
 * settlement items, total pay text, deposits and remarks go to submitSettlement with a
 * PaymentResponseListener. A one-second click guard and a disabled button stop repeated taps from
 * sending twice.
 */
package app.ui.listeners;

import android.os.SystemClock;
import android.view.View;

import app.net.TradingApi;
import app.net.parser.model.DepositItem;
import com.briletia.msebroker.activities.fragment.OfflineDepositListingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineDepositSubmitClickListener implements View.OnClickListener {
    public final OfflineDepositListingFragment fragment;

    public OfflineDepositSubmitClickListener(OfflineDepositListingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - fragment.lastClickTime < 1000L) {
            return;
        }
        // The time is stored before any work, so a tap within 1000 ms of this one is ignored
        // whatever this one's outcome.
        fragment.lastClickTime = SystemClock.elapsedRealtime();

        // Both paths disable the button and show progress. The shortfall branch below hides the
        // progress bar and enables the button again.
        fragment.submitButton.setEnabled(false);
        fragment.progressBar.setVisibility(View.VISIBLE);

        String remarks = "";
        // A mode different from paymentMode takes the plain deposit path. Equal values mean the
        // deposits are paying settlement items.
        if (fragment.mode != fragment.paymentMode) {
            if (fragment.remarksEditText.getText().toString() != null) {
                remarks = fragment.remarksEditText.getText().toString();
            }

            TradingApi api = new TradingApi(fragment.activity, 1);
            String clientCode = fragment.activity.getSelectedAccount().clientCode;
            String branchCode = fragment.activity.getSelectedAccount().branchCode;
            // The total is sent in its string form and repeated in every item as TtlDepositAmt.
            String totalDeposit = "" + fragment.totalDeposit;
            ArrayList<DepositItem> depositList = OfflineDepositListingFragment.sDepositItems;
            api.callback = new DepositResponseListener(fragment);

            JSONObject params = new JSONObject();
            try {
                params.put("clientCode", clientCode);
                params.put("branchCode", branchCode);
                JSONArray depositArray = new JSONArray();

                for (DepositItem item : depositList) {
                    JSONObject tempJSON = new JSONObject();
                    // The item id fills both depositID and SeqNo.
                    tempJSON.put("depositID", item.id);
                    tempJSON.put("SeqNo", item.id);
                    // Pay type maps "Cheque" to CHQ and "Cash" to CSH. Any other value, including
                    // an unknown label, is sent as TRF.
                    tempJSON.put("PayType", item.payType.equals("Cheque") ? "CHQ"
                            : item.payType.equals("Cash") ? "CSH" : "TRF");
                    tempJSON.put("BankInDate", item.bankInDate);
                    tempJSON.put("BankInTime", item.bankInTime);
                    tempJSON.put("Amount", item.amount);
                    tempJSON.put("DraweeBank", item.draweeBank);
                    tempJSON.put("ChequeNo", item.chequeNo);
                    tempJSON.put("ChequeDate", item.chequeDate);
                    tempJSON.put("DepositBank", item.depositBank);
                    tempJSON.put("DepositBankBranch", item.depositBranch);
                    tempJSON.put("TtlDepositAmt", totalDeposit);
                    // Each item carries its image data inline with a fixed png type, so the body
                    // grows with the number of items.
                    tempJSON.put("base64ImageData", item.image);
                    tempJSON.put("filetype", "png");
                    tempJSON.put("filename", item.imageName);

                    depositArray.put(tempJSON);
                }

                params.put("remarks", remarks);
                params.put("depositArray", depositArray);

            } catch (JSONException e) {
                // A JSONException only logs. The request is still sent with the fields added
                // before it.
                e.printStackTrace();
            }

            api.enqueue(api.service.requestPassOfflineDeposit(params.toString()));

        } else {
            if (fragment.remarksEditText.getText().toString() != null) {
                remarks = fragment.remarksEditText.getText().toString();
            }

            // Settlement needs deposits at least equal to the settlement total. For example, a
            // total of 500.0 against deposits of 450.0 is refused here, while equal amounts go
            // through.
            if (fragment.settlementTotal > fragment.totalDeposit) {
                fragment.progressBar.setVisibility(View.GONE);
                fragment.submitButton.setEnabled(true);
                fragment.showLoading("Please deposit the amount not less than the total pay amount. Thank you!");

            } else {
                TradingApi api = new TradingApi(fragment.activity, 1);
                api.submitSettlement(fragment.settlementItems, fragment.totalPayValueText.getText().toString(),
                        fragment.activity.getSelectedAccount().clientCode,
                        fragment.activity.getSelectedAccount().branchCode,
                        OfflineDepositListingFragment.sDepositItems, "" + fragment.totalDeposit,
                        remarks, new PaymentResponseListener(fragment));
            }
        }
    }
}
