/*
 * Builds the cash withdrawal request form for the selected account and loads the data it needs.
 * onCreateView binds the views and tints the spinner and input backgrounds with the account_tab
 * theme colour. It limits the amount to two decimals and wires the two picker dialogs, the note
 * toggle and the submit button to listener objects that receive this fragment. It then requests
 * the bank list through BankListCallback, stamps today's date as the request date and calls
 * loadClientInfo to fill the trust balances. The fields are public, and the listeners and
 * callbacks reach them through the fragment reference they are given.
 */
package com.briletia.msebroker.activities.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.net.TradingApi;
import app.ui.dialog.OptionListDialog;
import app.ui.listeners.BankListCallback;
import app.ui.listeners.CashWithdrawPickerCallback;
import app.ui.listeners.CashWithdrawalDialogClickListener;
import app.ui.listeners.CashWithdrawalDialogClickListener2;
import app.ui.listeners.CashWithdrawalNoteToggleListener;
import app.ui.listeners.CashWithdrawalSelectListener;
import app.ui.listeners.CashWithdrawalSubmitClickListener;
import app.session.ResponseParser;
import app.session2.DecimalInputFilter;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.CashWithdrawalStatusObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class CashWithdrawalFragment extends BaseFragment {
    public TextView withdrawalTypeSpinnerText;
    public TextView bankSpinnerText;
    public RelativeLayout withdrawalTypeSpinner;

    public TextView noteDetailHead;

    public RelativeLayout bankSpinner;

    public TextView reqDateText;

    public TextView trustAmountText;

    public TextView availWithdrawText;

    public EditText amountEdit;

    public EditText bankAccEdit;

    public EditText remarkEdit;

    public Button submitButton;

    public RelativeLayout noteLayout;

    public LinearLayout settlementBranchLayout;

    public OptionListDialog withdrawalTypeDialog;

    public OptionListDialog bankDialog;

    /**
     * Each entry is a three-element array: the label shown in the dialog followed by two codes.
     */
    public ArrayList<String[]> withdrawalTypeList = new ArrayList<>();

    /**
     * Starts empty, and this same object is given to bankDialog when it is built. Assigning a new
     * list to the field later would not change what the dialog was given, so filling must add to
     * this instance.
     */
    public ArrayList<String[]> bankList = new ArrayList<>();

    /**
     * Today's date as dd/MM/yyyy, set once per view creation.
     */
    public String requestDate;

    public boolean isSubmitting = false;

    public long lastRequestTime = 0;

    public String currentBranch;

    public boolean noteExpanded;

    public String bankToBeDeposited;


    @Override
    public void onTabSelected(int pos) {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cashwithdrawal, container, false);
        noteLayout = (RelativeLayout) v.findViewById(R.id.note_lay);
        settlementBranchLayout = (LinearLayout) v.findViewById(R.id.settlement_branch);
        noteDetailHead = (TextView) v.findViewById(R.id.notedetail_head);
        reqDateText = (TextView) v.findViewById(R.id.req_date);
        trustAmountText = (TextView) v.findViewById(R.id.trust_amount);
        availWithdrawText = (TextView) v.findViewById(R.id.avail_trust_withdraw);
        withdrawalTypeSpinnerText = (TextView) v.findViewById(R.id.withdrawal_type_spinner_txt);
        bankSpinnerText = (TextView) v.findViewById(R.id.b_to_be_depo_spinner_txt);
        amountEdit = (EditText) v.findViewById(R.id.amount_et);
        bankAccEdit = (EditText) v.findViewById(R.id.bank_acc_et);
        remarkEdit = (EditText) v.findViewById(R.id.remark_et);
        withdrawalTypeSpinner = (RelativeLayout) v.findViewById(R.id.withdrawal_type_spinner);
        bankSpinner = (RelativeLayout) v.findViewById(R.id.b_to_be_depo_spinner);
        ScrollView scrollView = (ScrollView) v.findViewById(R.id.scrollview);
        submitButton = (Button) v.findViewById(R.id.submit);
        // Each cast assumes the view's background is a GradientDrawable. A different background in
        // the layout would throw ClassCastException here.
        GradientDrawable drawable = (GradientDrawable)withdrawalTypeSpinner.getBackground();
        drawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        drawable = (GradientDrawable)bankSpinner.getBackground();
        drawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        drawable = (GradientDrawable) amountEdit.getBackground();
        drawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        drawable = (GradientDrawable) bankAccEdit.getBackground();
        drawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        drawable = (GradientDrawable) remarkEdit.getBackground();
        drawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        drawable = (GradientDrawable) remarkEdit.getBackground();
        drawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));

        // allow at most two decimal places in the amount
        DecimalInputFilter filter = new DecimalInputFilter();
        filter.maxFractionDigits = 2;
        amountEdit.setFilters(new InputFilter[]{filter});



        // Each listener receives this fragment so it can reach the public views, lists and dialogs
        // above.
        withdrawalTypeSpinner.setOnClickListener(new CashWithdrawalDialogClickListener(this));
        bankSpinner.setOnClickListener(new CashWithdrawalDialogClickListener2(this));
        noteLayout.setOnClickListener(new CashWithdrawalNoteToggleListener(this));
        submitButton.setOnClickListener(new CashWithdrawalSubmitClickListener(this));

        // Reassigned rather than appended to, so recreating the view does not add the two options
        // a second time.
        withdrawalTypeList = new ArrayList<>();

        withdrawalTypeList.add(new String[] {"WITHDRAWAL AS CHQ", "0", "0"});
        withdrawalTypeList.add(new String[] {"WITHDRAWAL AS IBG", "0", "1"});
        withdrawalTypeDialog = new OptionListDialog(3, activity, withdrawalTypeList, new CashWithdrawPickerCallback(this));
        withdrawalTypeDialog.title = "Withdrawal Type";

        // The dialog is built before the bank list request is sent, so it receives bankList while
        // the list is still empty.
        bankDialog = new OptionListDialog(3, activity, bankList, new CashWithdrawalSelectListener(this));
        bankDialog.title = "Bank to be Deposited";

        Call<String> request = null;
        TradingApi api = new TradingApi(activity, 1);

        // The reply goes to BankListCallback, which is given this fragment. The request itself
        // takes no account parameters.
        api.callback = new BankListCallback(this);

        request = api.service.requestgetDraweeBank();
        api.enqueue(request);

        // The date comes from the device clock in the default time zone. The dd and MM patterns
        // zero-pad single-digit days and months.
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat =new SimpleDateFormat("dd/MM/yyyy");

        requestDate = dateFormat.format(currentDate);

        reqDateText.setText(requestDate);

        // Issued separately from the bank list request, on a TradingApi of its own.
        loadClientInfo();
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Fetches the selected account's balances through getWithdrawalStatus using the client and
     * branch codes. It writes wTrustAccount and wTrustMinusOSPurchase into the two amount labels
     * exactly as received, with no formatting.
     */
    public void loadClientInfo() {
        TradingApi api = new TradingApi(activity, 1);

        String clientCode = activity.getSelectedAccount().clientCode;
        String branchCode = activity.getSelectedAccount().branchCode;

        api.getWithdrawalStatus(clientCode, branchCode, new TradingApi.TradingCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty reply leaves the labels unchanged and shows no message.
                if(!response.equals("")){
                    // A reply containing SESSEXPD anywhere is handled as an expired session
                    // instead of being parsed.
                    if(response.contains("SESSEXPD")){
                        ResponseParser.getInstance(activity).parseSessionExpiry(response);
                        activity.showSessionExpired();
                    }else {
                        CashWithdrawalStatusObject responseObj = (CashWithdrawalStatusObject) UiHelper.getInstance()
                                .parseJson(response, CashWithdrawalStatusObject.class);

                        // Only the flag "0" is success. Any other flag, or none, shows the server
                        // message or the generic text.
                        if (responseObj.responseFlag != null && responseObj.responseFlag.equals("0")) {
                            // A successful reply without clientInfo leaves both balance labels as
                            // they were.
                            if (responseObj.clientInfo != null) {
                                trustAmountText.setText(responseObj.clientInfo.wTrustAccount);
                                availWithdrawText.setText(responseObj.clientInfo.wTrustMinusOSPurchase);
                            }
                        } else {
                            if (responseObj.responseMsg != null)
                                showLoading(responseObj.responseMsg);
                            else
                                showLoading("Failed, Please try again.");
                        }
                    }
                }
            }

            @Override
            public void onServerError(String errorResponse) {
                // Both failure paths show the same generic message and leave the balance labels
                // untouched.
                showLoading("Failed, Please try again.");
            }

            @Override
            public void onError(Throwable throwable) {
                showLoading("Failed, Please try again.");
            }
        });


    }

}
