/*
 * Keeps a shared list of offline deposit items and shows them in a list with a tappable "add"
 * footer, a remarks box and running totals. The list lives in the static sDepositItems, so every
 * instance and the listeners built from this fragment see the same items. The mode argument
 * chooses between a plain deposit screen and a payment screen. In payment mode, the sum of the
 * passed settlement items is shown next to the deposit total, along with any excess. updateTotals
 * recomputes all totals each time the view is built, and onDestroyView empties the shared list.
 */
package com.briletia.msebroker.activities.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.net.parser.model.DepositItem;
import app.session2.UiHelper;
import app.ui.adapter.OfflineDepositAdapter;
import app.ui.listeners.OfflineDepositClickListener;
import app.ui.listeners.OfflineDepositItemClickListener;
import app.ui.listeners.OfflineDepositSubmitClickListener;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.SettlementInfoItem;

import java.util.ArrayList;
import java.util.Locale;

public class OfflineDepositListingFragment extends BaseFragment {
    /**
     * Shared by every instance; filled from the DEPOITEM argument in onCreateView and cleared in
     * onDestroyView.
     */
    public static ArrayList<DepositItem> sDepositItems = new ArrayList();
    public static String MODE_KEY = "MODE_KEY";
    public ListView depositListView;
    public OfflineDepositAdapter adapter;
    public TextView footerRowText;
    public int mode;
    public LinearLayout excessLayout;
    public Button submitButton;
    public EditText remarksEditText;
    public TextView totalDepositText;
    public double totalDeposit;
    public View footerView;
    public DepositItem currentItem;
    /**
     * mode is compared with this value to switch on the payment layout, title, footer text and
     * settlement totals.
     */
    public int paymentMode = 999;
    public LinearLayout totalPayLayout;
    public TextView totalPayValueText, excessValueText;
    public ArrayList<SettlementInfoItem> settlementItems;
    public double settlementTotal;
    public ProgressBar progressBar;
    public int depositModeFirst = 77;
    public int depositModeSecond = 88;
    public long lastClickTime = 0L;

    /**
     * Sums every item amount into totalDeposit, for example "100.00" + "50.00" gives 150.0, shown
     * as "150.00". Double.parseDouble throws if an amount is null or not numeric.
     */
    public final void updateTotals() {
        if (sDepositItems != null) {
            double total = 0.0d;
            for (int i = 0; i < sDepositItems.size(); i++) {
                total += Double.parseDouble(((DepositItem) sDepositItems.get(i)).amount);
            }
            totalDepositText.setText(String.format("%.2f", new Object[]{Double.valueOf(total)}));
            totalDeposit = total;
            // Settlement totals are only computed in payment mode and only when settlement data
            // was passed in.
            if (mode == paymentMode && settlementItems != null) {
                settlementTotal = 0.0;
                for (int i = 0; i < settlementItems.size(); i++) {
                    // Thousands separators are stripped before parsing, so "1,200.50" is read as
                    // 1200.5.
                    settlementTotal += Double.parseDouble(settlementItems.get(i).OSValue.replace(",", ""));
                }
                // The shown pay total is also sent as the settlement total, so it keeps a dot
                // whatever the device locale.
                totalPayValueText.setText(String.format(Locale.US, "%.2f", new Object[]{Double.valueOf(settlementTotal)}));
                // Excess is shown only when positive. A deposit of 150.00 against settlement of
                // 120.50 shows "29.50", while against 200.00 it shows "0.00".
                if (totalDeposit - settlementTotal > 0.0d) {
                    excessValueText.setText(String.format("%.2f", new Object[]{Double.valueOf(totalDeposit - settlementTotal)}));
                } else {
                    excessValueText.setText("0.00");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.fragment_offlinedepolist, viewGroup, false);
        // Without arguments, mode keeps its current value and no item or settlement data is read.
        if (getArguments() != null) {
            mode = getArguments().getInt(MODE_KEY);
            if (getArguments().getSerializable("DEPOITEM") != null) {
                currentItem = (DepositItem) getArguments().getSerializable("DEPOITEM");
                if (sDepositItems != null) {
                    // Items passed back in these modes are already in the list
                    if (mode != depositModeFirst && mode != depositModeSecond) {
                        sDepositItems.add(currentItem);
                    }
                }
            }
            // settlementItems keeps any earlier value if the bundle has no SETTLEMENT_DATA.
            if (((ArrayList) getArguments().getParcelableArrayList("SETTLEMENT_DATA")) != null) {
                settlementItems = (ArrayList) getArguments().getParcelableArrayList("SETTLEMENT_DATA");
            }
        }
        if (mode == paymentMode) {
            activity.titleView.setText("Make Payment");
        } else {
            activity.titleView.setText("Offline Deposit");
        }
        progressBar = (ProgressBar) v.findViewById(R.id.progresLayout);
        totalPayValueText = (TextView) v.findViewById(R.id.total_pay_lay_val);
        excessValueText = (TextView) v.findViewById(R.id.excess_val);
        depositListView = (ListView) v.findViewById(R.id.deposit_list);
        totalDepositText = (TextView) v.findViewById(R.id.total_deposit_val);
        totalPayLayout = (LinearLayout) v.findViewById(R.id.total_pay_lay);
        excessLayout = (LinearLayout) v.findViewById(R.id.excess_lay);
        submitButton = (Button) v.findViewById(R.id.submit_deposit);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated on its own and added to the list, so it scrolls with the items
        // and can take its own click listener.
        footerView = inflater.inflate(R.layout.offlinedeposit_footer, null, false);
        footerRowText = (TextView) footerView.findViewById(R.id.h2row1);
        depositListView.addFooterView(footerView);
        remarksEditText = (EditText) v.findViewById(R.id.remarks);
        GradientDrawable remarksBg = (GradientDrawable) remarksEditText.getBackground();
        remarksBg.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        // adapter is nulled in onDestroyView, so a new adapter is built over the shared list each
        // time the view is recreated.
        if (adapter == null) {
            adapter = new OfflineDepositAdapter(activity.getLayoutInflater(), sDepositItems, activity);
            depositListView.setAdapter(adapter);
        }
        if (mode == paymentMode) {
            totalPayLayout.setVisibility(View.VISIBLE);
            excessLayout.setVisibility(View.VISIBLE);
            footerRowText.setText("Add Payment");
        } else {
            totalPayLayout.setVisibility(View.GONE);
            excessLayout.setVisibility(View.GONE);
            footerRowText.setText("Add Deposit");
        }
        // Runs after the views are bound and after any passed item has been added, so the totals
        // include that item.
        updateTotals();
        submitButton.setOnClickListener(new OfflineDepositSubmitClickListener(OfflineDepositListingFragment.this));
        footerView.setOnClickListener(new OfflineDepositClickListener(OfflineDepositListingFragment.this));
        depositListView.setOnItemClickListener(new OfflineDepositItemClickListener(OfflineDepositListingFragment.this));
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTabSelected(int pos) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the shared list means items do not carry over into the next time this screen is
        // built.
        sDepositItems.clear();
        this.depositListView = null;
        this.adapter = null;
        // Resetting mode to 0 means a rebuilt view relies on the arguments to choose the payment
        // layout again.
        this.mode = 0;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


}
