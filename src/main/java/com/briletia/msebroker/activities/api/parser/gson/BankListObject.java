/*
 * Holds the Gson-mapped bank list reply: a response flag and a list of code and description pairs,
 * read from the BankCode and BankCodeDesc keys.
 */
package com.briletia.msebroker.activities.api.parser.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BankListObject implements Serializable {

    @SerializedName("responseFlag")
    public String responseFlag = null;

    @SerializedName("bankInfos")
    public List<BankItem> BankItemList;

    public class BankItem implements Serializable {
        @SerializedName("BankCode")
        public String BankCode;

        @SerializedName("BankCodeDesc")
        public String BankCodeDesc;
    }
}
