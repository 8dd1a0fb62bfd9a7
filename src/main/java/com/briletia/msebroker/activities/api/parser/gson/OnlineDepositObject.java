/*
 * Maps a reply that carries an online deposit ID and a merchant callback URL, next to the response
 * flag and message and a list of client contact details.
 */
package com.briletia.msebroker.activities.api.parser.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OnlineDepositObject implements Serializable {
    @SerializedName("responseFlag")
    public String responseFlag = null;

    @SerializedName("responseMsg")
    public String responseMsg = null;

    @SerializedName("onlineDepositID")
    public String onlineDepositID = null;

    @SerializedName("merchantCallbackURL")
    public String merchantCallbackURL = null;

    /**
     * The ClntDtls key holds an array, so a single reply can carry several detail entries.
     */
    @SerializedName("ClntDtls")
    public List<ClntDtls> clntdtls;

    public class ClntDtls implements Serializable {

        @SerializedName("ClientPhone")
        public String ClientPhone;

        @SerializedName("ClientEmail")
        public String ClientEmail;

        @SerializedName("ClientICNo")
        public String ClientICNo;
    }
}
