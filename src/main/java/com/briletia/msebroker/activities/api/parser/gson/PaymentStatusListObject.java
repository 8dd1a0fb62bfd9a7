/*
 * Maps a payment-status reply that can hold two lists, deposit entries under depositInfos and
 * settlement entries under settlementInfos, next to a response flag and message. The two nested
 * classes only hold fields for those list elements, and every value is kept as a String, dates and
 * amounts included. With default Gson settings the outer object is built through its implicit
 * no-argument constructor, so the field initializers run before the JSON values are assigned.
 */
package com.briletia.msebroker.activities.api.parser.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentStatusListObject implements Serializable {
    @SerializedName("responseFlag")
    public String responseFlag = null;

    @SerializedName("responseMsg")
    public String responseMsg = null;

    /**
     * This list starts empty, so a reply without a settlementInfos key leaves an empty list rather
     * than null. An explicit "settlementInfos": null in the JSON still overwrites it with null.
     */
    @SerializedName("settlementInfos")
    public List<SettlementInfoItem> settlementInfoItemList = new ArrayList<>();

    /**
     * There is no initializer here, so unlike the settlement list this field is null when
     * depositInfos is absent, and callers must check it before iterating.
     */
    @SerializedName("depositInfos")
    public List<DepositInfoItem> depositInfoItemList;

    public class DepositInfoItem implements Serializable {
        @SerializedName("imageURL")
        public String imageURL;

        @SerializedName("requestDate")
        public String requestDate;

        @SerializedName("bankInDate")
        public String bankInDate;

        @SerializedName("bankInTime")
        public String bankInTime;

        @SerializedName("CreateDate")
        public String CreateDate;

        @SerializedName("clientCode")
        public String clientCode;

        @SerializedName("depositNo")
        public String depositNo;

        @SerializedName("username")
        public String username;

        @SerializedName("userID")
        public String userID;

        @SerializedName("payType")
        public String payType;

        @SerializedName("chequeNo")
        public String chequeNo;

        @SerializedName("chequeDate")
        public String chequeDate;

        @SerializedName("currencyCode")
        public String currencyCode;

        @SerializedName("amount")
        public String amount;

        @SerializedName("refNo")
        public String refNo;

        @SerializedName("remark")
        public String remark;

        @SerializedName("documentNo")
        public String documentNo;

        @SerializedName("depositBank")
        public String depositBank;

        @SerializedName("depositBankBranch")
        public String depositBankBranch;

        @SerializedName("draweeBank")
        public String draweeBank;

        /**
         * This field is read from the statusDesc key, although it is named status.
         */
        @SerializedName("statusDesc")
        public String status;

        /**
         * Gson matches keys case-sensitively, so FPXTransactionID must match the JSON key exactly
         * or the field stays null.
         */
        @SerializedName("FPXTransactionID")
        public String FPXTransactionID;

        @SerializedName("FPXTransactionMsg")
        public String FPXTransactionMsg;

    }


    /**
     * This class is the element type of settlementInfoItemList. Inside this file it hides the
     * package-level SettlementInfoItem, so the list holds these objects and cannot be passed to
     * code that expects the Parcelable version.
     */
    public class SettlementInfoItem implements Serializable {

        @SerializedName("imageURL")
        public String imageURL;

        @SerializedName("requestDate")
        public String requestDate;

        @SerializedName("StkName")
        public String StkName;

        @SerializedName("StkCode")
        public String StkCode;

        @SerializedName("CreateDate")
        public String CreateDate;

        @SerializedName("clientCode")
        public String clientCode;

        @SerializedName("DocNo")
        public String DocNo;

        @SerializedName("username")
        public String username;

        @SerializedName("userID")
        public String userID;

        @SerializedName("payType")
        public String payType;

        @SerializedName("ContractType")
        public String ContractType;

        @SerializedName("currencyCode")
        public String currencyCode;

        @SerializedName("amount")
        public String amount;

        @SerializedName("refNo")
        public String refNo;

        @SerializedName("remark")
        public String remark;

        /**
         * Date fields such as SettleDate, DocDate and LastUpdated are raw strings with no format
         * imposed here, so parsing them depends on what the server sends.
         */
        @SerializedName("SettleDate")
        public String SettleDate;

        @SerializedName("DocDate")
        public String DocDate;

        @SerializedName("Total")
        public String Total;

        @SerializedName("ExcessAmt")
        public String ExcessAmt;

        @SerializedName("Interest")
        public String Interest;

        @SerializedName("Quantity")
        public String Quantity;

        @SerializedName("RemisierID")
        public String RemisierID;

        @SerializedName("UpdatedBy")
        public String UpdatedBy;

        @SerializedName("Price")
        public String Price;

        @SerializedName("OSValue")
        public String OSValue;

        @SerializedName("TtlChqAmt")
        public String TtlChqAmt;

        @SerializedName("TtlOSpayAmt")
        public String TtlOSpayAmt;

        @SerializedName("OSQty")
        public String OSQty;

        @SerializedName("SettleQty")
        public String SettleQty;

        @SerializedName("FileID")
        public String FileID;

        @SerializedName("NetValue")
        public String NetValue;

        @SerializedName("SettleAmt")
        public String SettleAmt;

        @SerializedName("ReceiptNo")
        public String ReceiptNo;

        @SerializedName("FileName")
        public String FileName;

        @SerializedName("StatusCode")
        public String StatusCode;

        @SerializedName("StatusDesc")
        public String StatusDesc;

        @SerializedName("LastUpdated")
        public String LastUpdated;

        @SerializedName("FPXTransactionID")
        public String FPXTransactionID;

        @SerializedName("FPXTransactionMsg")
        public String FPXTransactionMsg;
    }

}
