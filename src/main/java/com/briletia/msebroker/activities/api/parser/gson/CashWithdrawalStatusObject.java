/*
 * Maps the JSON reply describing one client for a withdrawal: a response flag and message plus a
 * single nested record with code, name and two account values kept as text.
 */
package com.briletia.msebroker.activities.api.parser.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CashWithdrawalStatusObject implements Serializable {
    @SerializedName("responseFlag")
    public String responseFlag = null;

    @SerializedName("responseMsg")
    public String responseMsg = null;

    /**
     * The JSON key is clientlInfo, which differs from the field name.
     */
    @SerializedName("clientlInfo")
    public ClientInfo clientInfo;

    public class ClientInfo implements Serializable {
        @SerializedName("clientCode")
        public String clientCode;

        @SerializedName("clientName")
        public String clientName;

        @SerializedName("wTrustAccount")
        public String wTrustAccount;

        @SerializedName("wTrustMinusOSPurchase")
        public String wTrustMinusOSPurchase;
    }
}
