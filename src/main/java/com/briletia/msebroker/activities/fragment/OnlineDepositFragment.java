/*
 * Builds an online deposit form with an amount field and a remarks field, and shows the trading
 * limit of the selected account. When opened with settlement data, it becomes a settlement screen:
 * it sums the outstanding values, shows the total to pay and an excess area, and watches the
 * amount field. The limit request is sent through TradingApi and its reply is handled by
 * OnlineDepositCallback, which is given this fragment. Submitting is handled by
 * OnlineDepositClickListener.
 */
package com.briletia.msebroker.activities.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.net.TradingApi;
import app.session.model.AccountInfo;
import app.session2.DecimalInputFilter;
import app.session2.SessionPrefs;
import app.session2.UiHelper;
import app.ui.listeners.DepositAmountWatcher;
import app.ui.listeners.OnlineDepositCallback;
import app.ui.listeners.OnlineDepositClickListener;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.SettlementInfoItem;

import java.util.ArrayList;
import java.util.Locale;

public class OnlineDepositFragment extends BaseFragment {

    public Button submitButton;
    public EditText amountEditText;
    public AccountInfo accountInfo;
    public TextView availableLimitText;
    public EditText remarksEditText;
    public String draftText = "";

    public long lastSubmitTime = 0;
    public LinearLayout totalPayLayout;
    public TextView totalPayValueText;
    public LinearLayout excessLayout;
    public TextView excessValueText;
    public ArrayList<SettlementInfoItem> settlementItems;
    public ProgressBar progressBar;

    /**
     * Does nothing when no account is selected. Otherwise it shows the progress bar and sends the
     * limit request for the account's client code, account type and the session's user id.
     */
    public void loadAvailableLimit() {
        if (activity.getSelectedAccount() != null) {
            accountInfo = activity.getSelectedAccount();

            // The session is fetched lazily because the request needs the user id.
            if (session == null) {
                session = SessionPrefs.getInstance(activity);
            }
            if (accountInfo != null) {
                // progressBar must already be bound, so this method is called from onCreateView
                // only after findViewById.
                progressBar.setVisibility(View.VISIBLE);

                TradingApi api = new TradingApi(activity, 1);
                String mAccountNo = accountInfo.clientCode;
                String userInfo = session.getUserId();
                String accountType = accountInfo.accountType;
                api.callback = new OnlineDepositCallback(this);
                api.enqueue(api.service.requestTradingLimit(mAccountNo, accountType, userInfo));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onlinedeposit, container, false);

        amountEditText = (EditText) v.findViewById(R.id.amount_et);
        remarksEditText = (EditText) v.findViewById(R.id.remarks);
        submitButton = (Button) v.findViewById(R.id.submit);
        availableLimitText = (TextView) v.findViewById(R.id.available_limit);
        totalPayLayout = (LinearLayout) v.findViewById(R.id.total_pay_lay);
        totalPayValueText = (TextView) v.findViewById(R.id.total_pay_lay_val);
        excessLayout = (LinearLayout) v.findViewById(R.id.excess_lay);
        excessValueText = (TextView) v.findViewById(R.id.excess_val);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);


        GradientDrawable amountEditTextBg = (GradientDrawable) amountEditText.getBackground();
        amountEditTextBg.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));

        GradientDrawable remarksEditTextBg = (GradientDrawable) remarksEditText.getBackground();
        remarksEditTextBg.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));


        // setFilters replaces any input filters set in the layout, so the decimal filter with
        // maxFractionDigits 2 is the only one on the amount field.
        DecimalInputFilter filter = new DecimalInputFilter();
        filter.maxFractionDigits = 2;
        amountEditText.setFilters(new InputFilter[]{filter});

        submitButton.setOnClickListener(new OnlineDepositClickListener(this));

        // The selected account is read here and read again inside loadAvailableLimit.
        accountInfo = activity.getSelectedAccount();

        loadAvailableLimit();

        if (getArguments() != null) {
            if (getArguments().containsKey("SETTLEMENT_DATA")) {
                settlementItems = getArguments().getParcelableArrayList("SETTLEMENT_DATA");
            }
        }

        // "Deposit" is the default remark, replaced by "Settlement" below when settlement data is
        // present.
        remarksEditText.setText("Deposit");


        if (settlementItems != null) {
            remarksEditText.setText("Settlement");
            totalPayLayout.setVisibility(View.VISIBLE);
            excessLayout.setVisibility(View.VISIBLE);
            activity.titleView.setText("Online FPX Settlement");
            double total = 0;
            if (settlementItems != null) {
                for (int i = 0; i < settlementItems.size(); i++) {
                    SettlementInfoItem curItem = settlementItems.get(i);
                    // Outstanding values may contain thousands separators. For example, "1,200.00"
                    // and "300.50" add up to 1500.5, shown as "1500.50".
                    total += Double.parseDouble(curItem.OSValue.replace(",", ""));
                }
            }
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
            String totalValue = String.format(Locale.ENGLISH, "%.2f", total);
            totalPayValueText.setText(totalValue);
            // The amount watcher is attached only in settlement mode, where an excess amount is
            // shown.
            amountEditText.addTextChangedListener(new DepositAmountWatcher(this));
        }
        return v;
    }

    @Override
    public void onTabSelected(int index) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
}
