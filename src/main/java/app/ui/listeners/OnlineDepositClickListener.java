/*
 * Validates the online deposit amount and remarks when submit is tapped, then sends one of two
 * requests. The submit button is hidden and disabled at once and restored on every validation
 * failure. The amount must parse as a number, must not exceed 30000, and must not be below a
 * minimum held as pendingMessage by ResponseParser. With no settlement items, an online deposit ID
 * is requested and OnlineDepositCallback3 handles the reply. Otherwise the settlement is submitted
 * along with one generated deposit item, and OnlineDepositCallback2 handles the reply.
 */
package app.ui.listeners;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import app.net.TradingApi;
import app.net.parser.model.DepositItem;
import app.session.ResponseParser;
import app.util.StringUtils;

import com.briletia.msebroker.activities.fragment.OnlineDepositFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineDepositClickListener implements View.OnClickListener {
    public final OnlineDepositFragment fragment;
    public OnlineDepositClickListener(OnlineDepositFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - this.fragment.lastSubmitTime < 1000) {
            return;
        }
        // The time is stored before validation, so a rejected attempt also starts the one-second
        // window.
        this.fragment.lastSubmitTime = SystemClock.elapsedRealtime();
        this.fragment.submitButton.setEnabled(false);
        this.fragment.submitButton.setVisibility(View.GONE);

        boolean valid = true;
        int control = -1;

        // Either field empty stops here with a toast instead of the showLoading message used by
        // the later checks.
        if (StringUtils.isEmpty(fragment.amountEditText, "") ||
                StringUtils.isEmpty(fragment.remarksEditText, "")) {
            Toast.makeText(fragment.activity,
                    "Insufficient data, please fill up all fields",
                    Toast.LENGTH_SHORT).show();
            this.fragment.submitButton.setVisibility(View.VISIBLE);
            this.fragment.submitButton.setEnabled(true);
            return;
        }

        // An amount of only a decimal point, e.g. ".", is not a number.
        try {
            Double.parseDouble(fragment.amountEditText.getText().toString());
        } catch (NumberFormatException e) {
            fragment.showLoading("Invalid Amount.");
            this.fragment.submitButton.setVisibility(View.VISIBLE);
            this.fragment.submitButton.setEnabled(true);
            return;
        }

        // 30000 itself passes and 30000.01 gives control 1. With a pendingMessage of "50", an
        // amount of 49.99 gives control 2.
        if (Double.parseDouble(fragment.amountEditText.getText().toString()) > 30000) {
            control = 1;
        } else if (ResponseParser.getInstance(fragment.activity).pendingMessage != null) {
            if (Double.parseDouble(fragment.amountEditText.getText().toString()) < Integer.parseInt(ResponseParser.getInstance(fragment.activity).pendingMessage)) {
                control = 2;
            }

        }

        // control stays -1 when no limit is broken, which leaves valid true.
        switch (control){
            case 1:
                valid = false;
                fragment.showLoading("Maximum Online FPX Amount is 30000.00");
                break;
            case 2:
                valid = false;
                fragment.showLoading("Amount cannot less than " + ResponseParser.getInstance(fragment.activity).pendingMessage);
                break;
            default:
                break;
        }

        if (valid) {
            // No settlement items means a plain online deposit; the amount field is locked until
            // the callback replies.
            if(fragment.settlementItems == null){
                fragment.amountEditText.setEnabled(false);
                fragment.submitButton.setEnabled(false);

                // draftText keeps the amount with two decimals, e.g. "100" becomes "100.00", and
                // the payment callbacks read it from the fragment.
                fragment.draftText  = String.format(Locale.US, "%.2f", Double.parseDouble(fragment.amountEditText.getText().toString()));
                TradingApi apiBuilder = new TradingApi(fragment.activity, 1);
                String clientCode = fragment.activity.getSelectedAccount().clientCode;
                String branchCode = fragment.activity.getSelectedAccount().branchCode;
                String amount = fragment.draftText;
                String remark = fragment.remarksEditText.getText().toString();
                // The callback is attached before enqueue so that the reply reaches it.
                apiBuilder.callback =  new OnlineDepositCallback3(fragment);
                JSONObject parentObject = new JSONObject();
                try {
                    parentObject.put("clientCode", clientCode);
                    parentObject.put("branchCode", branchCode);
                    parentObject.put("amount", amount);
                    parentObject.put("remark", remark);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                apiBuilder.enqueue(apiBuilder.service.requestOnlineDepositID(parentObject.toString()));

            } else {
                // The amount must cover the total settlement value, which is read back from its
                // text view as a plain number.
                if(Double.parseDouble(fragment.amountEditText.getText().toString())<Double.parseDouble(fragment.totalPayValueText.getText().toString())){
                    fragment.showLoading("Amount cannot less than total settlement amount");
                    this.fragment.submitButton.setVisibility(View.VISIBLE);
                    this.fragment.submitButton.setEnabled(true);
                    return;
                }

                fragment.amountEditText.setEnabled(false);
                fragment.submitButton.setEnabled(false);

                fragment.draftText  = String.format(Locale.US, "%.2f", Double.parseDouble(fragment.amountEditText.getText().toString()));

                // Builds the single deposit item for this online payment: the bank-in date is
                // today as "dd/MM/yyyy" and the time is 12-hour, e.g. "03:45 PM"; the bank, cheque
                // and image fields are empty and the id is "1".
                ArrayList<DepositItem> depositItems = new ArrayList<>();
                DepositItem depositItem = new DepositItem();
                depositItem.payType = "FPX";
                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                depositItem.bankInDate = sdf.format(currentTime);
                Date currentTime2 = Calendar.getInstance().getTime();
                SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                depositItem.bankInTime = sdf2.format(currentTime2);
                depositItem.chequeDate = "";
                depositItem.chequeNo = "";
                depositItem.depositBank = "";
                depositItem.depositBranch = "";
                depositItem.draweeBank = "";
                depositItem.id = "1";
                depositItem.amount = fragment.draftText;
                depositItem.image = "";
                depositItem.imageName = "";
                depositItems.add(depositItem);

                TradingApi apiCall2 = new TradingApi(fragment.activity, 1);
                // The amount argument is Double's own text form, e.g. "100" becomes "100.0", which
                // differs from the two-decimal draftText used for the item.
                apiCall2.submitSettlement(fragment.settlementItems, fragment.totalPayValueText.getText().toString(), fragment.activity.getSelectedAccount().clientCode,fragment.activity.getSelectedAccount().branchCode, depositItems, ""+Double.parseDouble(fragment.amountEditText.getText().toString()), fragment.remarksEditText.getText().toString(),
                        new OnlineDepositCallback2(fragment));
            }
        } else {
            // A broken limit restores the button so the user can correct the amount and try again.
            this.fragment.submitButton.setVisibility(View.VISIBLE);
            this.fragment.submitButton.setEnabled(true);
        }
    }
}
