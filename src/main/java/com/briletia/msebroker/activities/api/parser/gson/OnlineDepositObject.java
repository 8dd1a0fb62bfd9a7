package com.briletia.msebroker.activities.api.parser.gson;

import c.d.c.b0.b_2;

import java.io.Serializable;
import java.util.List;

public class OnlineDepositObject implements Serializable {
    @b_2("responseFlag")
    public String responseFlag = null;

    @b_2("responseMsg")
    public String responseMsg = null;

    /**
     * onlineDepositID and merchantCallbackURL start null; check them before use.
     */
    @b_2("onlineDepositID")
    public String onlineDepositID = null;

    @b_2("merchantCallbackURL")
    public String merchantCallbackURL = null;

    /**
     * The element class is inner, so each entry references its enclosing OnlineDepositObject.
     */
    @b_2("ClntDtls")
    public List<ClntDtls> clntdtls;

    public class ClntDtls {

        @b_2("ClientPhone")
        public String ClientPhone;

        @b_2("ClientEmail")
        public String ClientEmail;

        @b_2("ClientICNo")
        public String ClientICNo;
    }
}
