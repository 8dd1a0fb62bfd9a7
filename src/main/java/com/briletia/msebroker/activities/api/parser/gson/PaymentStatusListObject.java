package com.briletia.msebroker.activities.api.parser.gson;

import c.d.c.b0.b_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentStatusListObject implements Serializable {
    @b_2("responseFlag")
    public String responseFlag = null;

    @b_2("responseMsg")
    public String responseMsg = null;

    /**
     * Unqualified SettlementInfoItem here means the nested class below, which shadows the
     * top-level SettlementInfoItem in this package. This list starts empty and non-null.
     */
    @b_2("settlementInfos")
    public List<SettlementInfoItem> settlementInfoItemList = new ArrayList<>();

    /**
     * Unlike settlementInfoItemList, this list has no initializer and is null until assigned.
     */
    @b_2("depositInfos")
    public List<DepositInfoItem> depositInfoItemList;

    /**
     * Inner and non-static: each item references its enclosing PaymentStatusListObject, which is
     * also Serializable, so serializing an item carries the parent along.
     */
    public class DepositInfoItem implements Serializable {
        @b_2("imageURL")
        public String imageURL;

        @b_2("requestDate")
        public String requestDate;

        @b_2("bankInDate")
        public String bankInDate;

        @b_2("bankInTime")
        public String bankInTime;

        @b_2("CreateDate")
        public String CreateDate;

        @b_2("clientCode")
        public String clientCode;

        @b_2("depositNo")
        public String depositNo;

        @b_2("username")
        public String username;

        @b_2("userID")
        public String userID;

        @b_2("payType")
        public String payType;

        @b_2("chequeNo")
        public String chequeNo;

        @b_2("chequeDate")
        public String chequeDate;

        @b_2("currencyCode")
        public String currencyCode;

        /**
         * The amount, like every value here, is text; parse it before arithmetic.
         */
        @b_2("amount")
        public String amount;

        @b_2("refNo")
        public String refNo;

        @b_2("remark")
        public String remark;

        @b_2("documentNo")
        public String documentNo;

        @b_2("depositBank")
        public String depositBank;

        @b_2("depositBankBranch")
        public String depositBankBranch;

        @b_2("draweeBank")
        public String draweeBank;

        /**
         * Field name and annotation value differ (status vs statusDesc); renaming one does not
         * change the other.
         */
        @b_2("statusDesc")
        public String status;

        @b_2("FPXTransactionID")
        public String FPXTransactionID;

        @b_2("FPXTransactionMsg")
        public String FPXTransactionMsg;

    }


    /**
     * Separate from the top-level SettlementInfoItem: different fields, Serializable rather than
     * Parcelable, and not interchangeable with it in SettlementListObject.
     */
    public class SettlementInfoItem implements Serializable {

        @b_2("imageURL")
        public String imageURL;

        @b_2("requestDate")
        public String requestDate;

        @b_2("StkName")
        public String StkName;

        @b_2("StkCode")
        public String StkCode;

        @b_2("CreateDate")
        public String CreateDate;

        @b_2("clientCode")
        public String clientCode;

        @b_2("DocNo")
        public String DocNo;

        @b_2("username")
        public String username;

        @b_2("userID")
        public String userID;

        @b_2("payType")
        public String payType;

        @b_2("ContractType")
        public String ContractType;

        @b_2("currencyCode")
        public String currencyCode;

        @b_2("amount")
        public String amount;

        @b_2("refNo")
        public String refNo;

        @b_2("remark")
        public String remark;

        @b_2("SettleDate")
        public String SettleDate;

        @b_2("DocDate")
        public String DocDate;

        /**
         * Total, ExcessAmt, Interest, NetValue and SettleAmt are all strings; convert them before
         * computing or comparing sums.
         */
        @b_2("Total")
        public String Total;

        @b_2("ExcessAmt")
        public String ExcessAmt;

        @b_2("Interest")
        public String Interest;

        @b_2("Quantity")
        public String Quantity;

        @b_2("RemisierID")
        public String RemisierID;

        @b_2("UpdatedBy")
        public String UpdatedBy;

        @b_2("Price")
        public String Price;

        @b_2("OSValue")
        public String OSValue;

        @b_2("TtlChqAmt")
        public String TtlChqAmt;

        @b_2("TtlOSpayAmt")
        public String TtlOSpayAmt;

        @b_2("OSQty")
        public String OSQty;

        @b_2("SettleQty")
        public String SettleQty;

        @b_2("FileID")
        public String FileID;

        @b_2("NetValue")
        public String NetValue;

        @b_2("SettleAmt")
        public String SettleAmt;

        @b_2("ReceiptNo")
        public String ReceiptNo;

        @b_2("FileName")
        public String FileName;

        @b_2("StatusCode")
        public String StatusCode;

        @b_2("StatusDesc")
        public String StatusDesc;

        @b_2("LastUpdated")
        public String LastUpdated;

        @b_2("FPXTransactionID")
        public String FPXTransactionID;

        @b_2("FPXTransactionMsg")
        public String FPXTransactionMsg;
    }

}
