/*
 * Shows one settlement record as read-only text. onCreateView inflates the layout, takes the
 * SettlementInfoItem parcelled under "SETTLEMENTINFO" from the arguments, finds thirteen text
 * views and fills them from the item's fields. The other lifecycle overrides only call super, and
 * onTabSelected does nothing.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.SettlementInfoItem;

public class SettlementInfoFragment extends BaseFragment {
    public TextView documentDateText;
    public TextView stockNameText;
    public TextView priceText;
    public TextView dueDateText;
    public TextView quantityText;
    public TextView documentNoText;
    public TextView contractTypeText;
    public TextView grossNetValueText;
    public TextView osValueText;
    public TextView osQtyText;
    public TextView interestText;
    public TextView settledAmtText;
    public TextView settledQtyText;
    /**
     * Stays null when the fragment has no arguments or nothing is stored under the key; the text
     * views then keep whatever text the layout gives them.
     */
    public SettlementInfoItem settlementItem;
    
    /**
     * Tab changes do not affect this screen.
     */
    @Override
    public void onTabSelected(int localeId) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settlementinfo, container, false);
        
        if (getArguments() != null) {
            // The caller must store the item with this exact key and as a Parcelable
            // SettlementInfoItem, or the cast fails.
            this.settlementItem = (SettlementInfoItem)getArguments().getParcelable("SETTLEMENTINFO");
        }

        // Every id must exist in fragment_settlementinfo. A missing one only fails once an item is
        // present and setText is called on null.
        documentDateText = (TextView)view.findViewById(R.id.document_date_txt);
        stockNameText = (TextView)view.findViewById(R.id.stockname_txt);
        priceText = (TextView)view.findViewById(R.id.price_txt);
        dueDateText = (TextView)view.findViewById(R.id.duedate_txt);
        quantityText = (TextView)view.findViewById(R.id.quantity_txt);
        documentNoText = (TextView)view.findViewById(R.id.documentno_txt);
        contractTypeText = (TextView)view.findViewById(R.id.contracttype_txt);
        grossNetValueText = (TextView)view.findViewById(R.id.gnv_txt);
        osValueText = (TextView)view.findViewById(R.id.osvalue_txt);
        osQtyText = (TextView)view.findViewById(R.id.osqty_txt);
        interestText = (TextView)view.findViewById(R.id.interest_txt);
        settledAmtText = (TextView)view.findViewById(R.id.settled_amt_txt);
        settledQtyText = (TextView)view.findViewById(R.id.settled_qty_txt);
        
        if (settlementItem != null) {
            // Both date fields go through DateFormatter.formatDate before display. Every other field is shown exactly
            // as stored in the item.
            documentDateText.setText(DateFormatter.formatDate(settlementItem.documentDate));
            stockNameText.setText(settlementItem.stockName);
            priceText.setText(settlementItem.price);
            dueDateText.setText(DateFormatter.formatDate(settlementItem.dueDate));
            documentNoText.setText(settlementItem.documentNo);
            quantityText.setText(settlementItem.quantity);
            contractTypeText.setText(settlementItem.contractType);
            grossNetValueText.setText(settlementItem.grossNetValue);
            osValueText.setText(settlementItem.OSValue);
            osQtyText.setText(settlementItem.OSQty);
            interestText.setText(settlementItem.interest);
            settledAmtText.setText(settlementItem.settledAmt);
            settledQtyText.setText(settlementItem.settledQty);
        }
        
        return view;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
