/*
 * Shows one deposit or payment read-only, taking the DepositItem and mode from the DEPOSITINFO and
 * MODE_KEY arguments. These keys differ from the editing form's. Edit and delete clicks go to
 * listener objects that receive this fragment and use its public fields.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.parser.model.DepositItem;
import app.ui.listeners.OfflineDepositInfoClickListener;
import app.ui.listeners.OfflineDepositDeleteClickListener;

import com.briletia.msebroker.activities.R;

public class OfflineDepositInfoFragment extends BaseFragment {
    public TextView payTypeTxt, bankInTimeTxt, bankInDateTxt, amountTxt, draweeBankTxt, chequeNoTxt,
            chequeDateTxt, depositBankTxt, depositBankBranchTxt;
    public ImageView attachIcon;
    public DepositItem depositInfo;
    /**
     * Only MODE_PAYMENT changes anything here, namely the title; any other mode shows "Offline
     * Deposit Info".
     */
    public int MODE_PAYMENT =999, MODE_EDIT_PAYMENT = 88, MODE_EDIT = 77;
    public int mode;

    public Button editButton, deleteButton;

    public OfflineDepositInfoFragment(){
        mode =0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offlinedepositinfo, container, false);

        // Without arguments, mode stays 0 and depositInfo stays null, so the texts keep their
        // layout defaults, but both buttons still get listeners.
        if(getArguments()!=null){
            depositInfo = (DepositItem) getArguments().getSerializable("DEPOSITINFO");
            mode = getArguments().getInt("MODE_KEY");
        }

        if(mode == MODE_PAYMENT){
            activity.titleView.setText("Make Payment Info");
        }
        else{
            activity.titleView.setText("Offline Deposit Info");
        }

        payTypeTxt = (TextView) view.findViewById(R.id.pay_type_txt);
        bankInTimeTxt = (TextView) view.findViewById(R.id.bankintime_txt);
        bankInDateTxt = (TextView) view.findViewById(R.id.bankindate_txt);
        amountTxt = (TextView) view.findViewById(R.id.amount_txt);
        draweeBankTxt = (TextView) view.findViewById(R.id.draweebank_txt);
        chequeNoTxt = (TextView) view.findViewById(R.id.chequeno_txt);
        chequeDateTxt = (TextView) view.findViewById(R.id.chequedate_txt);
        depositBankTxt = (TextView) view.findViewById(R.id.depositbank_txt);
        depositBankBranchTxt = (TextView) view.findViewById(R.id.depositbankbranch_txt);

        editButton = (Button) view.findViewById(R.id.edit_deposit);
        deleteButton = (Button) view.findViewById(R.id.delete_deposit);

        attachIcon = (ImageView) view.findViewById(R.id.attach_ic);

        if(depositInfo != null) {
            payTypeTxt.setText(depositInfo.payType);
            bankInTimeTxt.setText(depositInfo.bankInTime);
            bankInDateTxt.setText(depositInfo.bankInDate);
            amountTxt.setText(depositInfo.amount);
            draweeBankTxt.setText(depositInfo.draweeBank);
            chequeNoTxt.setText(depositInfo.chequeNo);
            chequeDateTxt.setText(depositInfo.chequeDate);
            depositBankTxt.setText(depositInfo.depositBank);
            depositBankBranchTxt.setText(depositInfo.depositBranch);

            // The attachment icon appears only for a non-empty imageName.
            if(depositInfo.imageName!=null && depositInfo.imageName.length()>0){
                attachIcon.setVisibility(View.VISIBLE);
            }
            else{
                attachIcon.setVisibility(View.GONE);
            }
        }

        editButton.setOnClickListener(new OfflineDepositInfoClickListener(this));
        deleteButton.setOnClickListener(new OfflineDepositDeleteClickListener(this));

        return view;
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Resets to the constructor's state; onCreateView reads both values from the arguments
        // again.
        mode = 0;
        depositInfo = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


    }


}
