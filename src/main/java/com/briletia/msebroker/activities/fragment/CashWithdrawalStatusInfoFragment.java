/*
 * Shows the details of one withdrawal request in eight labels. The request arrives as a
 * serializable argument under the key WITHDRAWALSTATUSINFO. With no arguments, or no entry under
 * that key, every label keeps its layout text.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.CashWithdrawalListingObject;

public class CashWithdrawalStatusInfoFragment extends BaseFragment {
    /**
     * Read from the arguments on every view creation, so it always reflects the bundle the
     * fragment was created with.
     */
    public CashWithdrawalListingObject.WithDrawalStatusInfo withdrawalStatusInfo;

    public TextView requestNoText;
    public TextView requestDateText;
    public TextView clientCodeText;
    public TextView amountText;
    public TextView withdrawalTypeText;
    public TextView receiptNoText;
    public TextView remarkText;
    public TextView statusText;

    @Override
    public void onTabSelected(int pos) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cashwithrawalstatusinfo, container, false);

        if (getArguments() != null) {
            // The cast requires the stored value to be a WithDrawalStatusInfo. Any other
            // serializable type under this key throws ClassCastException.
            withdrawalStatusInfo = (CashWithdrawalListingObject.WithDrawalStatusInfo)
                    getArguments().getSerializable("WITHDRAWALSTATUSINFO");
        }

        requestNoText = (TextView) v.findViewById(R.id.request_no_txt);
        requestDateText = (TextView) v.findViewById(R.id.req_date_txt);
        clientCodeText = (TextView) v.findViewById(R.id.client_code_txt);
        amountText = (TextView) v.findViewById(R.id.amt_txt);
        withdrawalTypeText = (TextView) v.findViewById(R.id.withdrawal_type_txt);
        receiptNoText = (TextView) v.findViewById(R.id.rec_no_txt);
        remarkText = (TextView) v.findViewById(R.id.remark_txt);
        statusText = (TextView) v.findViewById(R.id.status_txt);

        if(withdrawalStatusInfo != null) {
            requestNoText.setText(withdrawalStatusInfo.requestNum);
            // Only the request date is passed through DateFormatter.formatDate. Every other field
            // is shown exactly as stored in the object.
            requestDateText.setText(DateFormatter.formatDate(withdrawalStatusInfo.requestDate));
            clientCodeText.setText(withdrawalStatusInfo.clientCode);
            amountText.setText(withdrawalStatusInfo.withdrawalAmt);
            withdrawalTypeText.setText(withdrawalStatusInfo.withdrawalType);
            receiptNoText.setText(withdrawalStatusInfo.receiptNo);
            remarkText.setText(withdrawalStatusInfo.remarks);
            statusText.setText(withdrawalStatusInfo.status);
        }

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
}
