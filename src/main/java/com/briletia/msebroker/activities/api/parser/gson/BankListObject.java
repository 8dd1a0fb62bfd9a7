package com.briletia.msebroker.activities.api.parser.gson;

import c.d.c.b0.b_2;

import java.io.Serializable;
import java.util.List;

public class BankListObject implements Serializable {

    @b_2("responseFlag")
    public String responseFlag = null;

    @b_2("bankInfos")
    public List<BankItem> BankItemList;

    /**
     * Non-static inner class, so each BankItem holds a hidden reference to its enclosing
     * BankListObject.
     */
    public class BankItem implements Serializable {
        @b_2("BankCode")
        public String BankCode;

        @b_2("BankCodeDesc")
        public String BankCodeDesc;
    }
}
