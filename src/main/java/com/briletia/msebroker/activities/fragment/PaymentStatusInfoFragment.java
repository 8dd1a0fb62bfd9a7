/*
 * Shows the details of one payment record, either a deposit or a settlement, as a list of title
 * and value rows. onCreateView inflates the layout and reads the record from the fragment
 * arguments under the key "PAYMENTSTATUSINFO". It keeps the record in depositInfo or
 * settlementInfo, depending on the record's runtime class. It then builds one ObservableStore per
 * field, each holding a "title" and a "value" key, collects them in a fixed order and passes the
 * list to a PaymentInfoAdapter set on the list view. The other lifecycle overrides add nothing to
 * the base class.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.ui.adapter.PaymentInfoAdapter;
import app.model.ObservableStore;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.PaymentStatusListObject;

import java.util.ArrayList;

/**
 * This class provides the settlement and deposit transaction information
 */
public class PaymentStatusInfoFragment extends BaseFragment {

    // the deposit information
    public PaymentStatusListObject.DepositInfoItem depositInfo;

    // the settlement information
    public PaymentStatusListObject.SettlementInfoItem settlementInfo;

    // the list view holding the information
    public ListView listView;

    // the adapter which binds the response to the list view
    public PaymentInfoAdapter adapter;


    /**
     * Selecting a tab does nothing here. The rows are built only in onCreateView, so switching
     * tabs neither reloads the record nor rebuilds the adapter.
     */
    @Override
    public void onTabSelected(int tabPosition) {

    }

    /**
     * Only delegates to the base class. Nothing is read from savedInstanceState, and the record is
     * taken from the arguments later, in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs each time the view is created. The record is read again from the arguments and the rows
     * are rebuilt into a new list, so a recreated view gets a fresh adapter. For example, with a
     * DepositInfoItem in the arguments, depositInfo is set, settlementInfo stays null and items
     * ends with 22 entries. With no arguments, or with an object of neither type, and neither
     * field assigned from outside, items stays empty and the adapter receives an empty list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to container.
        // Passing true would attach it here as well, and the view returned would already have a
        // parent.
        View v = inflater.inflate(R.layout.fragment_settlement_paymentstatusinfo, container, false);

        // getArguments() is null when no arguments were set. The check keeps the lookups below
        // from throwing, and in that case depositInfo and settlementInfo keep whatever they held
        // before.
        if (getArguments() != null) {

            // The same key is read again for every test and every cast. instanceof is false for
            // null and for any other class, so an unexpected object is ignored without an error.
            // The deposit type is tested first.
            if (getArguments().getSerializable("PAYMENTSTATUSINFO") instanceof PaymentStatusListObject.DepositInfoItem) {
                // Only one of the two fields is assigned per call, and the other is not cleared.
                // Because both fields are public and persist across view recreation, a value
                // assigned earlier stays in place.
                depositInfo = (PaymentStatusListObject.DepositInfoItem) getArguments().getSerializable("PAYMENTSTATUSINFO");
            } else if (getArguments().getSerializable("PAYMENTSTATUSINFO") instanceof PaymentStatusListObject.SettlementInfoItem) {
                // A settlement is only turned into rows when depositInfo is null, because the
                // deposit branch further down is tested first.
                settlementInfo = (PaymentStatusListObject.SettlementInfoItem) getArguments().getSerializable("PAYMENTSTATUSINFO");
            }
        }

        // Looked up on the inflated view, not on the activity, so the list belongs to this
        // fragment's own layout. If the layout has no info_list, listView is null and the
        // setAdapter call further down throws.
        listView = v.findViewById(R.id.info_list);

        // At most one of the two branches below fills this list. The order of the add calls sets
        // the order of the entries.
        ArrayList<ObservableStore> items = new ArrayList<>();

        // each entry stores its title and value and notifies its listener after every change
        if (depositInfo!=null) {
            // The title is put and announced before the value. A listener that reacts to the
            // "title" change therefore finds no "value" key yet. Where listener is null, the store
            // is filled without any notification.
            ObservableStore requestDate=new ObservableStore();
            requestDate.values.put("title","Request Date");
            if (requestDate.listener != null) {
                requestDate.listener.onChanged(requestDate, "title");
            }
            // The request date goes through DateFormatter.formatDate before it is stored. The other deposit fields are
            // stored as received.
            requestDate.values.put("value", DateFormatter.formatDate(depositInfo.requestDate));
            if (requestDate.listener != null) {
                requestDate.listener.onChanged(requestDate, "value");
            }

            // The deposit entries are built whatever their source fields hold, so a deposit always
            // yields the same set of rows.
            ObservableStore clientCode=new ObservableStore();
            clientCode.values.put("title","Client Code");
            if (clientCode.listener != null) {
                clientCode.listener.onChanged(clientCode, "title");
            }
            clientCode.values.put("value",depositInfo.clientCode);
            if (clientCode.listener != null) {
                clientCode.listener.onChanged(clientCode, "value");
            }

            ObservableStore refNo=new ObservableStore();
            refNo.values.put("title","Reference No");
            if (refNo.listener != null) {
                refNo.listener.onChanged(refNo, "title");
            }
            refNo.values.put("value",depositInfo.refNo);
            if (refNo.listener != null) {
                refNo.listener.onChanged(refNo, "value");
            }

            ObservableStore docNo=new ObservableStore();
            docNo.values.put("title","Document No");
            if (docNo.listener != null) {
                docNo.listener.onChanged(docNo, "title");
            }
            docNo.values.put("value",depositInfo.documentNo);
            if (docNo.listener != null) {
                docNo.listener.onChanged(docNo, "value");
            }

            ObservableStore payType=new ObservableStore();
            payType.values.put("title","Pay Type");
            if (payType.listener != null) {
                payType.listener.onChanged(payType, "title");
            }
            payType.values.put("value",depositInfo.payType);
            if (payType.listener != null) {
                payType.listener.onChanged(payType, "value");
            }

            // Amount is put as the raw field, with no number or currency formatting here. The
            // currency is a separate entry, built from currencyCode further down.
            ObservableStore amount=new ObservableStore();
            amount.values.put("title","Amount");
            if (amount.listener != null) {
                amount.listener.onChanged(amount, "title");
            }
            amount.values.put("value",depositInfo.amount);
            if (amount.listener != null) {
                amount.listener.onChanged(amount, "value");
            }

            ObservableStore draweeBank=new ObservableStore();
            draweeBank.values.put("title","Drawee Bank");
            if (draweeBank.listener != null) {
                draweeBank.listener.onChanged(draweeBank, "title");
            }
            draweeBank.values.put("value",depositInfo.draweeBank);
            if (draweeBank.listener != null) {
                draweeBank.listener.onChanged(draweeBank, "value");
            }

            ObservableStore chequeNo=new ObservableStore();
            chequeNo.values.put("title","Cheque No");
            if (chequeNo.listener != null) {
                chequeNo.listener.onChanged(chequeNo, "title");
            }
            chequeNo.values.put("value",depositInfo.chequeNo);
            if (chequeNo.listener != null) {
                chequeNo.listener.onChanged(chequeNo, "value");
            }

            ObservableStore chequeDate=new ObservableStore();
            chequeDate.values.put("title","Cheque Date");
            if (chequeDate.listener != null) {
                chequeDate.listener.onChanged(chequeDate, "title");
            }
            chequeDate.values.put("value",depositInfo.chequeDate);
            if (chequeDate.listener != null) {
                chequeDate.listener.onChanged(chequeDate, "value");
            }

            ObservableStore remark=new ObservableStore();
            remark.values.put("title","Remark");
            if (remark.listener != null) {
                remark.listener.onChanged(remark, "title");
            }
            remark.values.put("value",depositInfo.remark);
            if (remark.listener != null) {
                remark.listener.onChanged(remark, "value");
            }

            ObservableStore depositNo=new ObservableStore();
            depositNo.values.put("title","Deposit No");
            if (depositNo.listener != null) {
                depositNo.listener.onChanged(depositNo, "title");
            }
            depositNo.values.put("value",depositInfo.depositNo);
            if (depositNo.listener != null) {
                depositNo.listener.onChanged(depositNo, "value");
            }

            // A deposit's status comes from its status field. The settlement branch fills its
            // Status entry from StatusDesc instead.
            ObservableStore status=new ObservableStore();
            status.values.put("title","Status");
            if (status.listener != null) {
                status.listener.onChanged(status, "title");
            }
            status.values.put("value",depositInfo.status);
            if (status.listener != null) {
                status.listener.onChanged(status, "value");
            }

            ObservableStore userID=new ObservableStore();
            userID.values.put("title","User ID");
            if (userID.listener != null) {
                userID.listener.onChanged(userID, "title");
            }
            userID.values.put("value",depositInfo.userID);
            if (userID.listener != null) {
                userID.listener.onChanged(userID, "value");
            }

            ObservableStore username=new ObservableStore();
            username.values.put("title","User Name");
            if (username.listener != null) {
                username.listener.onChanged(username, "title");
            }
            username.values.put("value",depositInfo.username);
            if (username.listener != null) {
                username.listener.onChanged(username, "value");
            }

            ObservableStore bankInDate=new ObservableStore();
            bankInDate.values.put("title","Bank In Date");
            if (bankInDate.listener != null) {
                bankInDate.listener.onChanged(bankInDate, "title");
            }
            bankInDate.values.put("value",depositInfo.bankInDate);
            if (bankInDate.listener != null) {
                bankInDate.listener.onChanged(bankInDate, "value");
            }

            ObservableStore bankInTime=new ObservableStore();
            bankInTime.values.put("title","Bank In Time");
            if (bankInTime.listener != null) {
                bankInTime.listener.onChanged(bankInTime, "title");
            }
            bankInTime.values.put("value",depositInfo.bankInTime);
            if (bankInTime.listener != null) {
                bankInTime.listener.onChanged(bankInTime, "value");
            }

            ObservableStore depositBank=new ObservableStore();
            depositBank.values.put("title","Deposit Bank");
            if (depositBank.listener != null) {
                depositBank.listener.onChanged(depositBank, "title");
            }
            depositBank.values.put("value",depositInfo.depositBank);
            if (depositBank.listener != null) {
                depositBank.listener.onChanged(depositBank, "value");
            }

            ObservableStore depositBankBranch=new ObservableStore();
            depositBankBranch.values.put("title","Deposit Bank Branch");
            if (depositBankBranch.listener != null) {
                depositBankBranch.listener.onChanged(depositBankBranch, "title");
            }
            depositBankBranch.values.put("value",depositInfo.depositBankBranch);
            if (depositBankBranch.listener != null) {
                depositBankBranch.listener.onChanged(depositBankBranch, "value");
            }

            // imageURL is stored under the title "File Attachment". The settlement branch uses the
            // same title for FileID, so the two record types share this title but not the field
            // behind it.
            ObservableStore imageURL=new ObservableStore();
            imageURL.values.put("title","File Attachment");
            if (imageURL.listener != null) {
                imageURL.listener.onChanged(imageURL, "title");
            }
            imageURL.values.put("value",depositInfo.imageURL);
            if (imageURL.listener != null) {
                imageURL.listener.onChanged(imageURL, "value");
            }

            ObservableStore currencyCode=new ObservableStore();
            currencyCode.values.put("title","Currency Code");
            if (currencyCode.listener != null) {
                currencyCode.listener.onChanged(currencyCode, "title");
            }
            currencyCode.values.put("value",depositInfo.currencyCode);
            if (currencyCode.listener != null) {
                currencyCode.listener.onChanged(currencyCode, "value");
            }

            // The last three deposit entries, currency code and the two FPX fields, also end the
            // settlement list, in the same order and under the same titles.
            ObservableStore FPXTransID=new ObservableStore();
            FPXTransID.values.put("title","FPX Transaction ID");
            if (FPXTransID.listener != null) {
                FPXTransID.listener.onChanged(FPXTransID, "title");
            }
            FPXTransID.values.put("value",depositInfo.FPXTransactionID);
            if (FPXTransID.listener != null) {
                FPXTransID.listener.onChanged(FPXTransID, "value");
            }

            ObservableStore FPXTransMsg=new ObservableStore();
            FPXTransMsg.values.put("title","FPX Transaction Msg");
            if (FPXTransMsg.listener != null) {
                FPXTransMsg.listener.onChanged(FPXTransMsg, "title");
            }
            FPXTransMsg.values.put("value",depositInfo.FPXTransactionMsg);
            if (FPXTransMsg.listener != null) {
                FPXTransMsg.listener.onChanged(FPXTransMsg, "value");
            }

            // The adds follow the build order: 22 entries, from Request Date to FPX Transaction
            // Msg. A store that is built but not added here never reaches the adapter, so a new
            // field needs both a block above and an add here.
            items.add(requestDate);
            items.add(clientCode);
            items.add(refNo);
            items.add(docNo);
            items.add(payType);
            items.add(amount);
            items.add(draweeBank);
            items.add(chequeNo);
            items.add(chequeDate);
            items.add(remark);
            items.add(depositNo);
            items.add(status);
            items.add(userID);
            items.add(username);
            items.add(bankInDate);
            items.add(bankInTime);
            items.add(depositBank);
            items.add(depositBankBranch);
            items.add(imageURL);
            items.add(currencyCode);
            items.add(FPXTransID);
            items.add(FPXTransMsg);

        }else if (settlementInfo!=null) {

            // The settlement list starts with request date, then user ID and user name. The
            // deposit list puts client code and reference number before the user fields.
            ObservableStore requestDate=new ObservableStore();
            requestDate.values.put("title","Request Date");
            if (requestDate.listener != null) {
                requestDate.listener.onChanged(requestDate, "title");
            }
            // Request date and document date are the only settlement fields passed through DateFormatter.formatDate.
            // All the others are stored as received.
            requestDate.values.put("value",DateFormatter.formatDate(settlementInfo.requestDate));
            if (requestDate.listener != null) {
                requestDate.listener.onChanged(requestDate, "value");
            }

            ObservableStore userID=new ObservableStore();
            userID.values.put("title","User ID");
            if (userID.listener != null) {
                userID.listener.onChanged(userID, "title");
            }
            userID.values.put("value",settlementInfo.userID);
            if (userID.listener != null) {
                userID.listener.onChanged(userID, "value");
            }

            ObservableStore username=new ObservableStore();
            username.values.put("title","User Name");
            if (username.listener != null) {
                username.listener.onChanged(username, "title");
            }
            username.values.put("value",settlementInfo.username);
            if (username.listener != null) {
                username.listener.onChanged(username, "value");
            }

            ObservableStore clientCode=new ObservableStore();
            clientCode.values.put("title","Client Code");
            if (clientCode.listener != null) {
                clientCode.listener.onChanged(clientCode, "title");
            }
            clientCode.values.put("value",settlementInfo.clientCode);
            if (clientCode.listener != null) {
                clientCode.listener.onChanged(clientCode, "value");
            }

            // The reference number comes from refNo, the same field name the deposit branch reads.
            // From the document date onward, most settlement fields use capitalised names such as
            // StkName and DocNo.
            ObservableStore ref_no=new ObservableStore();
            ref_no.values.put("title","Reference No");
            if (ref_no.listener != null) {
                ref_no.listener.onChanged(ref_no, "title");
            }
            ref_no.values.put("value",settlementInfo.refNo);
            if (ref_no.listener != null) {
                ref_no.listener.onChanged(ref_no, "value");
            }

            ObservableStore doc_date=new ObservableStore();
            doc_date.values.put("title","Document Date");
            if (doc_date.listener != null) {
                doc_date.listener.onChanged(doc_date, "title");
            }
            // Like the request date, DocDate goes through DateFormatter.formatDate before it is stored.
            doc_date.values.put("value",DateFormatter.formatDate(settlementInfo.DocDate));
            if (doc_date.listener != null) {
                doc_date.listener.onChanged(doc_date, "value");
            }

            ObservableStore stock_name=new ObservableStore();
            stock_name.values.put("title","Stock Name");
            if (stock_name.listener != null) {
                stock_name.listener.onChanged(stock_name, "title");
            }
            stock_name.values.put("value",settlementInfo.StkName);
            if (stock_name.listener != null) {
                stock_name.listener.onChanged(stock_name, "value");
            }

            // Price, quantity and the amount fields below are stored exactly as the record holds
            // them. No arithmetic is done here, so Net Value, O/S Value and Settled Amt are not
            // checked against each other.
            ObservableStore price=new ObservableStore();
            price.values.put("title","Price");
            if (price.listener != null) {
                price.listener.onChanged(price, "title");
            }
            price.values.put("value",settlementInfo.Price);
            if (price.listener != null) {
                price.listener.onChanged(price, "value");
            }

            // Due Date is the only entry whose value does not come from settlementInfo. Its value
            // is a fixed empty string, so this entry is added for every settlement with the same
            // blank value.
            ObservableStore due_date=new ObservableStore();
            due_date.values.put("title","Due Date");
            if (due_date.listener != null) {
                due_date.listener.onChanged(due_date, "title");
            }
            due_date.values.put("value","");
            if (due_date.listener != null) {
                due_date.listener.onChanged(due_date, "value");
            }

            ObservableStore qty=new ObservableStore();
            qty.values.put("title","Quantity");
            if (qty.listener != null) {
                qty.listener.onChanged(qty, "title");
            }
            qty.values.put("value",settlementInfo.Quantity);
            if (qty.listener != null) {
                qty.listener.onChanged(qty, "value");
            }

            // This title is "Document No." with a trailing period, and Receipt No. has one too.
            // The deposit branch writes "Document No" without the period, so code that matches on
            // titles must allow for both forms.
            ObservableStore doc_no=new ObservableStore();
            doc_no.values.put("title","Document No.");
            if (doc_no.listener != null) {
                doc_no.listener.onChanged(doc_no, "title");
            }
            doc_no.values.put("value",settlementInfo.DocNo);
            if (doc_no.listener != null) {
                doc_no.listener.onChanged(doc_no, "value");
            }

            ObservableStore contract_type=new ObservableStore();
            contract_type.values.put("title","Contract Type");
            if (contract_type.listener != null) {
                contract_type.listener.onChanged(contract_type, "title");
            }
            contract_type.values.put("value",settlementInfo.ContractType);
            if (contract_type.listener != null) {
                contract_type.listener.onChanged(contract_type, "value");
            }

            ObservableStore net_value=new ObservableStore();
            net_value.values.put("title","Net Value");
            if (net_value.listener != null) {
                net_value.listener.onChanged(net_value, "title");
            }
            net_value.values.put("value",settlementInfo.NetValue);
            if (net_value.listener != null) {
                net_value.listener.onChanged(net_value, "value");
            }

            // O/S Value and O/S Qty come from OSValue and OSQty. They sit directly after Net Value
            // and before Interest, and that position is set by the add calls further down.
            ObservableStore os_value=new ObservableStore();
            os_value.values.put("title","O/S Value");
            if (os_value.listener != null) {
                os_value.listener.onChanged(os_value, "title");
            }
            os_value.values.put("value",settlementInfo.OSValue);
            if (os_value.listener != null) {
                os_value.listener.onChanged(os_value, "value");
            }

            ObservableStore os_qty=new ObservableStore();
            os_qty.values.put("title","O/S Qty");
            if (os_qty.listener != null) {
                os_qty.listener.onChanged(os_qty, "title");
            }
            os_qty.values.put("value",settlementInfo.OSQty);
            if (os_qty.listener != null) {
                os_qty.listener.onChanged(os_qty, "value");
            }

            ObservableStore interest=new ObservableStore();
            interest.values.put("title","Interest");
            if (interest.listener != null) {
                interest.listener.onChanged(interest, "title");
            }
            interest.values.put("value",settlementInfo.Interest);
            if (interest.listener != null) {
                interest.listener.onChanged(interest, "value");
            }

            ObservableStore settledAmt=new ObservableStore();
            settledAmt.values.put("title","Settled Amt");
            if (settledAmt.listener != null) {
                settledAmt.listener.onChanged(settledAmt, "title");
            }
            settledAmt.values.put("value",settlementInfo.SettleAmt);
            if (settledAmt.listener != null) {
                settledAmt.listener.onChanged(settledAmt, "value");
            }

            ObservableStore settledQty=new ObservableStore();
            settledQty.values.put("title","Settled Qty");
            if (settledQty.listener != null) {
                settledQty.listener.onChanged(settledQty, "title");
            }
            settledQty.values.put("value",settlementInfo.SettleQty);
            if (settledQty.listener != null) {
                settledQty.listener.onChanged(settledQty, "value");
            }

            // The title Total Deposit Amt is placed over settlementInfo.Total, and Excess Amt
            // Credited to Trust over ExcessAmt. Titles are set only here, so renaming a row means
            // changing the string, not the record field.
            ObservableStore totalDepositAmt=new ObservableStore();
            totalDepositAmt.values.put("title","Total Deposit Amt");
            if (totalDepositAmt.listener != null) {
                totalDepositAmt.listener.onChanged(totalDepositAmt, "title");
            }
            totalDepositAmt.values.put("value",settlementInfo.Total);
            if (totalDepositAmt.listener != null) {
                totalDepositAmt.listener.onChanged(totalDepositAmt, "value");
            }

            ObservableStore excessAmt=new ObservableStore();
            excessAmt.values.put("title","Excess Amt Credited to Trust");
            if (excessAmt.listener != null) {
                excessAmt.listener.onChanged(excessAmt, "title");
            }
            excessAmt.values.put("value",settlementInfo.ExcessAmt);
            if (excessAmt.listener != null) {
                excessAmt.listener.onChanged(excessAmt, "value");
            }

            ObservableStore receiptNo=new ObservableStore();
            receiptNo.values.put("title","Receipt No.");
            if (receiptNo.listener != null) {
                receiptNo.listener.onChanged(receiptNo, "title");
            }
            receiptNo.values.put("value",settlementInfo.ReceiptNo);
            if (receiptNo.listener != null) {
                receiptNo.listener.onChanged(receiptNo, "value");
            }

            // The value is StatusDesc, while the deposit branch reads a field named status.
            ObservableStore status=new ObservableStore();
            status.values.put("title","Status");
            if (status.listener != null) {
                status.listener.onChanged(status, "title");
            }
            status.values.put("value",settlementInfo.StatusDesc);
            if (status.listener != null) {
                status.listener.onChanged(status, "value");
            }

            ObservableStore FileID=new ObservableStore();
            FileID.values.put("title","File Attachment");
            if (FileID.listener != null) {
                FileID.listener.onChanged(FileID, "title");
            }
            FileID.values.put("value",settlementInfo.FileID);
            if (FileID.listener != null) {
                FileID.listener.onChanged(FileID, "value");
            }

            ObservableStore currencyCode=new ObservableStore();
            currencyCode.values.put("title","Currency Code");
            if (currencyCode.listener != null) {
                currencyCode.listener.onChanged(currencyCode, "title");
            }
            currencyCode.values.put("value",settlementInfo.currencyCode);
            if (currencyCode.listener != null) {
                currencyCode.listener.onChanged(currencyCode, "value");
            }

            ObservableStore FPXTransID=new ObservableStore();
            FPXTransID.values.put("title","FPX Transaction ID");
            if (FPXTransID.listener != null) {
                FPXTransID.listener.onChanged(FPXTransID, "title");
            }
            FPXTransID.values.put("value",settlementInfo.FPXTransactionID);
            if (FPXTransID.listener != null) {
                FPXTransID.listener.onChanged(FPXTransID, "value");
            }

            ObservableStore FPXTransMsg=new ObservableStore();
            FPXTransMsg.values.put("title","FPX Transaction Msg");
            if (FPXTransMsg.listener != null) {
                FPXTransMsg.listener.onChanged(FPXTransMsg, "title");
            }
            FPXTransMsg.values.put("value",settlementInfo.FPXTransactionMsg);
            if (FPXTransMsg.listener != null) {
                FPXTransMsg.listener.onChanged(FPXTransMsg, "value");
            }

            // 26 entries are added, four more than for a deposit. The list ends with File
            // Attachment, Currency Code and the two FPX entries, which matches the end of the
            // deposit list.
            items.add(requestDate);
            items.add(userID);
            items.add(username);
            items.add(clientCode);
            items.add(ref_no);
            items.add(doc_date);
            items.add(stock_name);
            items.add(price);
            items.add(due_date);
            items.add(qty);
            items.add(doc_no);
            items.add(contract_type);
            items.add(net_value);
            items.add(os_value);
            items.add(os_qty);
            items.add(interest);
            items.add(settledAmt);
            items.add(settledQty);
            items.add(totalDepositAmt);
            items.add(excessAmt);
            items.add(receiptNo);
            items.add(status);
            items.add(FileID);
            items.add(currencyCode);
            items.add(FPXTransID);
            items.add(FPXTransMsg);

        }

        // The adapter is built with the fragment's getLayoutInflater() rather than the inflater
        // passed in, and with getActivity(). It is created even when items is empty, and it
        // replaces any adapter kept from an earlier view.
        adapter = new PaymentInfoAdapter(getLayoutInflater(), items,getActivity());
        // After this call the list view always has an adapter, whether or not a record was found.
        listView.setAdapter(adapter);

        return v;
    }

    /**
     * Only forwards to the base class. Hiding or showing the fragment neither refreshes the record
     * nor rebuilds the list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Only forwards to the base class. listView and adapter keep referring to the destroyed view's
     * objects until onCreateView runs again and replaces them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
