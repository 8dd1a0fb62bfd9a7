package com.briletia.msebroker.activities.api.parser.gson;

import c.d.c.b0.b_2;

import java.io.Serializable;

/**
 * Both fields default to null; null-check before comparing responseFlag.
 */
public class CommonReponseObject implements Serializable {
    @b_2("responseFlag")
    public String responseFlag = null;

    @b_2("responseMsg")
    public String responseMsg = null;
}
