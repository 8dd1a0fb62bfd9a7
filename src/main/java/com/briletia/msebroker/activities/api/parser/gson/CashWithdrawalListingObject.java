/*
 * Maps a JSON reply that lists withdrawal requests, with a response flag and message and one
 * nested entry per request. Every value is declared as String, amounts included, so Gson stores
 * JSON numbers as their text and leaves any arithmetic to the reader.
 */
package com.briletia.msebroker.activities.api.parser.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CashWithdrawalListingObject implements Serializable {
    @SerializedName("responseFlag")
    public String responseFlag = null;

    @SerializedName("responseMsg")
    public String responseMsg = null;

    /**
     * This list stays null when the withdrawalStatusInfos key is absent from the reply.
     */
    @SerializedName("withdrawalStatusInfos")
    public List<WithDrawalStatusInfo> withDrawalStatusInfoList;

    public class WithDrawalStatusInfo implements Serializable {
        @SerializedName("requestDate")
        public String requestDate;

        @SerializedName("receiptNo")
        public String receiptNo;

        @SerializedName("requestNum")
        public String requestNum;

        @SerializedName("clientCode")
        public String clientCode;

        @SerializedName("withdrawalType")
        public String withdrawalType;

        @SerializedName("withdrawalAmt")
        public String withdrawalAmt;

        @SerializedName("status")
        public String status;

        @SerializedName("remarks")
        public String remarks;
    }

}
