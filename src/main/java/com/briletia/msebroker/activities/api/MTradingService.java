/*
 * Declares the Retrofit endpoints of the broker back end, and each method returns a Call whose
 * response body arrives as a raw String for the caller to parse. A Call is lazy: nothing is sent
 * until the caller runs execute or enqueue. Three request styles appear: form-encoded POSTs built
 * from a field map, GETs with query maps or single query values, and POSTs whose JSON body the
 * caller passes in already as a String.
 */
package com.briletia.msebroker.activities.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface MTradingService {
    /**
     * No body parameter is declared, so Retrofit sends this POST with an empty request body.
     */
    @POST("logout.aspx")
    Call<String> requestLogout();

    /**
     * Each map entry becomes one form field in the body. Retrofit rejects a null key or a null
     * value in the map with an IllegalArgumentException while it builds the request.
     */
    @FormUrlEncoded
    @POST("dopwd.aspx")
    Call<String> requestLogin(@FieldMap Map<String, String> params);

    @GET("getIntBrdMsg.aspx")
    Call<String> requestIntBrdMsg();

    /**
     * Each map entry is appended as a URL query parameter, and null keys or values are rejected in
     * the same way as in field maps.
     */
    @GET("getIntBrdMsgDtl.aspx")
    Call<String> requestIntBrdMsgDtl(@QueryMap Map<String, String> params);

    @GET("getUsrBrdMsg.aspx")
    Call<String> requestUsrBrdMsg();

    @GET("updUsrFavStock.aspx")
    Call<String> requestUpdateFavStock(@QueryMap Map<String, String> params);

    @GET("getUsrFavGroup.aspx")
    Call<String> requestFavGroupList();

    @GET("movUsrFavStock.aspx")
    Call<String> requestMoveFavStock(@QueryMap Map<String, String> params);

    @GET("updUsrFavGroup.aspx")
    Call<String> requestManageFavGroup(@QueryMap Map<String, String> params);

    /**
     * The three arguments go out as the cid, bid and uid query parameters. A null argument leaves
     * its parameter out of the URL.
     */
    @GET("getAvailLimit.aspx")
    Call<String> requestTradingLimit(@Query("cid") String cid, @Query("bid") String bid, @Query("uid") String uid);

    /**
     * Six methods post to this same page and differ only in the fields the caller puts in the map,
     * so the map contents alone tell the server which order action to run.
     */
    @FormUrlEncoded
    @POST("mtjvg.aspx")
    Call<String> requestSendNewOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("mtjvg.aspx")
    Call<String> requestAmendOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("mtjvg.aspx")
    Call<String> requestCancelOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("mtjvg.aspx")
    Call<String> requestOrderStatus(@FieldMap Map<String, String> params);

    /**
     * The value passed as cid is sent in the URL as the uid query parameter, while the map still
     * goes in the form body.
     */
    @FormUrlEncoded
    @POST("mtjvg.aspx")
    Call<String> requestOrderStatusDetail(@Query("uid") String cid, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("mtjvg.aspx")
    Call<String> requestOrderConfirmation(@FieldMap Map<String, String> params);

    @GET("getContractNote.aspx")
    Call<String> requestContractNote(@QueryMap Map<String, String> params);

    @GET("getPortfolio.aspx")
    Call<String> requestPortfolioSummary(@QueryMap Map<String, String> params);

    @GET("getClntStmt.aspx")
    Call<String> requestClientSettlement(@QueryMap Map<String, String> params);

    @GET("getSSID.aspx")
    Call<String> requestSocketSessionId();

    @GET("ResearchMobile/getResearchList.aspx?total=30")
    Call<String> requestResearches();

    @GET("masanews.net/mobile/getMasaNewsList.aspx?total=30")
    Call<String> requestMasaNews();

    /**
     * This overload also sends stock, giving a URL that ends in total=30&stock=<value>. A null
     * stock produces the same URL as the overload without the parameter.
     */
    @GET("masanews.net/mobile/getMasaNewsList.aspx?total=30")
    Call<String> requestMasaNews(@Query("stock") String stock);

    @GET("djnewsmobile/getDjNewsList.aspx?total=30")
    Call<String> requestDowJonesNews();

    @FormUrlEncoded
    @POST("forgotPwd.aspx")
    Call<String> requestForgotPwd(@FieldMap Map<String, String> params);

    @GET("chgForgotPwd.aspx")
    Call<String> requestForgotChangePassword(@QueryMap Map<String, String> params);

    @GET("chgpwd.aspx")
    Call<String> requestChangePassword(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("chkQnAns.aspx")
    Call<String> requestCheckOnAns(@FieldMap Map<String, String> params);


    /**
     * The header sets the body's content type to application/json, so the String argument must
     * already be the JSON text to send.
     */
    @Headers("Content-Type: application/json")
    @POST("getPaymentStatus.ashx")
    Call<String> requestPaymentStatusList(@Body String depositInfoItemRequestObject);

    @Headers("Content-Type: application/json")
    @POST("updateOnlineDepositStatus.ashx")
    Call<String> requestUploadOnlineDepositStatus(@Body String onlineDepositStatusRequestObject);

    @Headers("Content-Type: application/json")
    @POST("getOnlineDepositID.ashx")
    Call<String> requestOnlineDepositID(@Body String onlineDepositIDRequestObject);

    @Headers("Content-Type: application/json")
    @POST("offlineDeposit.ashx")
    Call<String> requestPassOfflineDeposit(@Body String offlineDepositRequestObject);

    @Headers("Content-Type: application/json")
    @POST("getClientWithdrawalInfo.ashx")
    Call<String> requestClientWithdrawalStatus(@Body String withdrawalStatusInfoRequestobject);

    @Headers("Content-Type: application/json")
    @POST("getWithdrawalStatusInfo.ashx")
    Call<String> requestWithdrawalStatusInfo(@Body String cashWithdrawalRequestObject);

    @Headers("Content-Type: application/json")
    @POST("cashWithdrawal.ashx")
    Call<String> requestCashWithdrawal(@Body String cashWithdrawalSubListObject);

    @Headers("Content-Type: application/json")
    @POST("getDraweeBank.ashx")
    Call<String> requestgetDraweeBank();

    @Headers("Content-Type: application/json")
    @POST("getDepositBank.ashx")
    Call<String> requestgetDepositBank();

    @Headers("Content-Type: application/json")
    @POST("getSettlementInfo.ashx")
    Call<String> requestSettlementInfo(@Body String settlementRequestObject);

    @Headers("Content-Type: application/json")
    @POST("makeSettlementPayment.ashx")
    Call<String> requestmakeSettlementPayment(@Body String settlementSubListObject);

}
