package com.briletia.msebroker.activities.api.parser.gson;

import c.d.c.b0.b_2;

import java.io.Serializable;

public class CashWithdrawalStatusObject implements Serializable {
    @b_2("responseFlag")
    public String responseFlag = null;

    @b_2("responseMsg")
    public String responseMsg = null;

    /**
     * Null until assigned; check it before reading client fields.
     */
    @b_2("clientlInfo")
    public ClientInfo clientInfo;

    public class ClientInfo implements Serializable {
        @b_2("clientCode")
        public String clientCode;

        @b_2("clientName")
        public String clientName;

        @b_2("wTrustAccount")
        public String wTrustAccount;

        /**
         * Balances are held as strings and need parsing before use in calculations.
         */
        @b_2("wTrustMinusOSPurchase")
        public String wTrustMinusOSPurchase;
    }
}
