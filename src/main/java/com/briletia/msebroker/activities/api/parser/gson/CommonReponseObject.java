/*
 * Maps the bare flag-and-message reply, and both fields stay null when their keys are missing from
 * the JSON.
 */
package com.briletia.msebroker.activities.api.parser.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonReponseObject implements Serializable {
    @SerializedName("responseFlag")
    public String responseFlag = null;

    @SerializedName("responseMsg")
    public String responseMsg = null;
}
