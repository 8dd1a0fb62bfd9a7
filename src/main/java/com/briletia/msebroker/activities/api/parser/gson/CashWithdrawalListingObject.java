package com.briletia.msebroker.activities.api.parser.gson;

import c.d.c.b0.b_2;

import java.io.Serializable;
import java.util.List;

public class CashWithdrawalListingObject implements Serializable {
    @b_2("responseFlag")
    public String responseFlag = null;

    @b_2("responseMsg")
    public String responseMsg = null;

    /**
     * No initializer: the list is null, not empty, until assigned, so check before iterating.
     */
    @b_2("withdrawalStatusInfos")
    public List<WithDrawalStatusInfo> withDrawalStatusInfoList;

    public class WithDrawalStatusInfo implements Serializable {
        @b_2("requestDate")
        public String requestDate;

        @b_2("receiptNo")
        public String receiptNo;

        @b_2("requestNum")
        public String requestNum;

        @b_2("clientCode")
        public String clientCode;

        @b_2("withdrawalType")
        public String withdrawalType;

        /**
         * The amount is kept as text; parse it before any arithmetic or comparison.
         */
        @b_2("withdrawalAmt")
        public String withdrawalAmt;

        @b_2("status")
        public String status;

        @b_2("remarks")
        public String remarks;
    }

}
