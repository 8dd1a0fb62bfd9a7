/*
 * Wraps MTradingService calls that return String bodies. Each request method builds map entries or
 * a JSON string, stores its TradingCallback in the shared callback field, and hands the Call to
 * enqueue. enqueue copies that field and later routes the reply to onSuccess, onServerError or
 * onError on the main thread. Every request method uses service, which only the two-argument
 * constructor sets; the one-argument constructor sets only guestService. Both constructors
 * overwrite the static AppHelper.serverUrl and register PlainTextConverterFactory ahead of Gson,
 * so String results skip Gson.
 */
package app.net;

import app.util.AppHelper;
import app.util.DateFormatter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.net.parser.model.DepositItem;
import app.session.model.AccountInfo;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.MTradingService;
import com.briletia.msebroker.activities.api.parser.gson.SettlementInfoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TradingApi {
    /**
     * Used by every request method below; it stays null unless the object was built with the
     * two-argument constructor.
     */
    public MTradingService service;
    /**
     * Set only by the one-argument constructor, on a client built with httpClient(context, true).
     */
    public MTradingService guestService;

    //data
    public TradingCallback callback;
    /**
     * Source of every string resource read here, including the news keys, the encryption key and
     * the server error text.
     */
    public Context context;

    public TradingApi(Context context)
    {
        this.context = context;

        // AppHelper.serverUrl is written on every construction, so the last TradingApi built decides its value.
        AppHelper.serverUrl = context.getString(R.string.server_url);

        AppHelper.serverUrl = context.getString(R.string.server_url);

        // Retrofit tries converter factories in the order they were added, so String return types
        // go to PlainTextConverterFactory and all other types fall through to Gson.
        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(AppHelper.serverUrl)
                        .addConverterFactory(new PlainTextConverterFactory())
                        .addConverterFactory(GsonConverterFactory.create())
                        // replies on the main thread, as Retrofit does on a device, also on a JVM host
                        .callbackExecutor(new Handler(Looper.getMainLooper())::post);

        // Passes true to httpClient, where the two-argument constructor passes false.
        OkHttpClient client = AppHelper.httpClient(context, true);

        Retrofit retrofit =  builder.client(client).build();
        guestService = retrofit.create(MTradingService.class);

    }

    /**
     * serverConfig 0 uses the news server and prefers AppConfig.newsUrl when it is
     * non-empty; any other value uses server_url. Only service is set.
     */
    public TradingApi(Context context, int serverConfig)
    {
        this.context = context;

        if (serverConfig == 0)//default server_url_news
        {
            if (AppConfig.newsUrl.length() > 0)
            {
                AppHelper.serverUrl = AppConfig.newsUrl;
            }
            else {
                AppHelper.serverUrl = context.getString(R.string.server_url_news);
            }
        }else
        {
            AppHelper.serverUrl = context.getString(R.string.server_url);
        }

        Retrofit.Builder builder =
                new Retrofit.Builder()
                .baseUrl(AppHelper.serverUrl)
                .addConverterFactory(new PlainTextConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post);

        // Client builder state that is never used; the client in use comes from AppHelper.httpClient
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.interceptors().add(new AddCookieInterceptor(context));

        OkHttpClient client = AppHelper.httpClient(context, false);

        Retrofit retrofit =  builder.client(client).build();
        service =  retrofit.create(MTradingService.class);
    }

    /**
     * onServerError and onError, which enqueue calls, come from ApiCallback; onSuccess receives
     * the raw body.
     */
    public interface TradingCallback extends ApiCallback
    {
        void onSuccess(String response);
    }

    /**
     * Every request method stores its callback in the one shared field before enqueuing. Each
     * response goes to the callback that was set when its own request was enqueued.
     */
    public final void enqueue(Call<String> call)
    {
        // Copying the field into a final local ties each reply to its own request, because a later
        // method call may overwrite callback before this reply arrives.
        final TradingCallback cb = callback;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Non-2xx bodies are printed with the status code and URL; reading errorBody
                // consumes it.
                if (response.errorBody() != null)
                {
                    try {
                        System.out.println(response.code() + " " + call.request().url() + " " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // isSuccessful covers codes 200 to 299; the String body goes straight to
                // onSuccess.
                if (response.isSuccessful())
                {
                    String res = response.body();
                    if (cb != null)
                    {
                        cb.onSuccess(response.body());
                    }

                }else
                {
                    if (cb != null)
                    {
                        // Any non-2xx status gives the caller only the generic server_error text,
                        // not the status or the body.
                        cb.onServerError(context.getString(R.string.server_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures, and exceptions raised while building the request or converting
                // the reply, arrive here.
                cb.onError(t);
            }
        });
    }


    public void changePassword(String userId,String oldPassword,String newPassword, TradingCallback callback)
    {
        // Only oldPassword and newPassword go through DateFormatter.encrypt with EN_KEY; userId is sent unchanged
        // under "u".
        String encryptedOldPassword = DateFormatter.encrypt(oldPassword,context.getString(R.string.EN_KEY));
        String encryptedNewPassword= DateFormatter.encrypt(newPassword,context.getString(R.string.EN_KEY));

        HashMap<String, String> map = new HashMap<>();
        map.put("u",userId);
        map.put("p",encryptedOldPassword);
        map.put("o",encryptedNewPassword);

        // The callback is set before the call is built because enqueue reads the field when it is
        // invoked.
        this.callback = callback;
        Call<String> call = service.requestChangePassword(map);
        enqueue(call);
    }

    public void getNews(String key, TradingCallback callback)
    {
        this.callback = callback;
        Call<String> call = null;
        // Keys are matched against string resources. A key matching none of them leaves call null,
        // so nothing is sent and the callback is never invoked.
        if (key.equals(context.getString(R.string.bursa_key_item)))
        {
            call = service.requestMasaNews();
        }else if (key.equals(context.getString(R.string.dj_key_item)))
        {
            call = service.requestDowJonesNews();
        }else if (key.equals(context.getString(R.string.research_key_item)))
        {
            call = service.requestResearches();

        }

        if (call != null)
            enqueue(call);
    }

    public void getNewsByKey(String key, String ID, TradingCallback callback)
    {
        this.callback = callback;
        Call<String> call = null;
        if (key.equals(context.getString(R.string.bursa_key_item)))
        {
            // Only this branch uses ID. The dj and research branches ignore it and make the same
            // calls as getNews, and an unmatched key again sends nothing.
            call = service.requestMasaNews(ID);
        }else if (key.equals(context.getString(R.string.dj_key_item)))
        {
            call = service.requestDowJonesNews();
        }else if (key.equals(context.getString(R.string.research_key_item)))
        {
            call = service.requestResearches();

        }

        if (call != null)
            enqueue(call);
    }

    public void updateFavStock(TradingCallback callback,String groupid,String stck,String action)
    {
        this.callback = callback;
        HashMap<String, String> map = new HashMap<>();
        map.put("action",action);
        map.put("stock",stck);
        map.put("groupID",groupid);

        Call<String> call = service.requestUpdateFavStock(map);
        enqueue(call);
    }


    public void createFavGroup(TradingCallback callback,String name)
    {
        this.callback = callback;
        HashMap<String, String> map = new HashMap<>();
        // Only name varies; action and id are always "a" and "0" for this call.
        map.put("action","a");
        map.put("id","0");
        map.put("name",name);

        Call<String> call = service.requestManageFavGroup(map);
        enqueue(call);
    }

    public void getPortfolioSummary(String customerId,String BranchID,String sot,TradingCallback callback)
    {
        this.callback = callback;
        HashMap<String, String> map = new HashMap<>();
        // rt is fixed to "s"; the other three values are passed through unchanged.
        map.put("rt","s");
        map.put("cid",customerId);
        map.put("bid",BranchID);
        map.put("sot",sot);

        Call<String> call = service.requestPortfolioSummary(map);
        enqueue(call);
    }

    public void fetchOrderStatus(AccountInfo account,String sessionID,String offset,String record,TradingCallback callback)
    {
        this.callback = callback;

        // LinkedHashMap keeps insertion order, so the map is iterated beginning with the entry
        // whose key is empty.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("","orderstatussummary");
        map.put("msg","8");
        map.put("uid",sessionID);
        map.put("bid",account.branchCode);
        map.put("clnt",account.clientCode);
        map.put("ordIndex","0");
        map.put("NOrder","999999");


        // Replacing an existing key keeps its original position, so ordIndex and NOrder stay right
        // after clnt but now hold offset and record. For example, offset "20" and record "10" give
        // ...clnt, ordIndex=20, NOrder=10, extrainfo=1.
        map.put("ordIndex",offset);
        map.put("NOrder",record);
        map.put("extrainfo","1");

        Call<String> call = service.requestOrderStatus(map);
        enqueue(call);

    }


    public void confirmOrder(String sessionID,String token,TradingCallback callback)
    {
        // Same ordered layout as fetchOrderStatus: the empty-key entry naming the action, then
        // msg, uid and token.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("","confirmneworder");
        map.put("msg","7");
        map.put("uid",sessionID);
        map.put("token",token);


        // The callback is set after the map is built but still before enqueue, which is the order
        // that matters.
        this.callback = callback;

        Call<String> call = service.requestOrderConfirmation(map);
        enqueue(call);
    }

    public void getWithdrawalStatus(String ClientCode,String BranchID,TradingCallback callback)
    {
        this.callback = callback;

        JSONObject jsonParam = new JSONObject();
        // If put fails, the exception is only printed and the request still goes out with whatever
        // fields were added.
        try {

            jsonParam.put("clientCode", ClientCode);
            jsonParam.put("branchCode",BranchID);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON object is sent as a single text string holding clientCode and branchCode.
        Call<String> call = service.requestClientWithdrawalStatus(jsonParam.toString());
        enqueue(call);

    }

    /**
     * Builds one JSON object with clientCode and branchCode, then paymentContractInfo (one
     * Contno/ContType pair per settlement item), ContTotal from cmr_order, remarks, and
     * paymentArray with one entry per deposit.
     */
    public void submitSettlement(ArrayList<SettlementInfoItem> list, String cmr_order, String clientCode, String branchCode, ArrayList<DepositItem> depositList, String depositTotal, String remarks, TradingCallback cb)
    {
        this.callback = cb;
        JSONObject requestObject = new JSONObject();

        try
        {
            requestObject.put("clientCode", clientCode);
            requestObject.put("branchCode", branchCode);

            JSONArray jsonArrayPayment = new JSONArray();
            for (DepositItem depositItem : depositList)
            {
                JSONObject jsonobject1 = new JSONObject();
                jsonobject1.put("paymentID", depositItem.id);
                // The deposit id fills both paymentID and SeqNo.
                jsonobject1.put("SeqNo", depositItem.id);

                // Any payType not listed below is sent as "TRF".
                String seltype = "TRF";

                // Matching is exact and case-sensitive: "Cash" becomes "CSH", while "cash" falls
                // through to "TRF".
                if (depositItem.payType.equals("Cheque")) {
                    seltype = "CHQ";
                } else if (depositItem.payType.equals("Cash")) {
                    seltype = "CSH";
                } else if (depositItem.payType.equals("FPX")) {
                    seltype = "FPX";
                }else if(depositItem.payType.equals("Trust Amount")){
                    seltype = "TA";
                }

                jsonobject1.put("PayType", seltype);
                // JSONObject.put with a null value removes the key, so a deposit lacking, say, a
                // cheque number sends no ChequeNo field at all.
                jsonobject1.put("BankInDate", depositItem.bankInDate);
                jsonobject1.put("BankInTime", depositItem.bankInTime);
                jsonobject1.put("Amount", depositItem.amount);
                jsonobject1.put("DraweeBank", depositItem.draweeBank);
                jsonobject1.put("ChequeNo", depositItem.chequeNo);
                jsonobject1.put("ChequeDate", depositItem.chequeDate);
                jsonobject1.put("DepositBank", depositItem.depositBank);
                jsonobject1.put("DepositBankBranch", depositItem.depositBranch);
                // The same overall depositTotal is repeated in every payment entry.
                jsonobject1.put("TtlDepositAmt", depositTotal);
                jsonobject1.put("base64ImageData", depositItem.image);
                // filetype is always "png", whatever the image data.
                jsonobject1.put("filetype", "png");
                jsonobject1.put("filename", depositItem.imageName);


                jsonArrayPayment.put(jsonobject1);
            }


            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                SettlementInfoItem item = list.get(i);
                JSONObject json = new JSONObject();
                json.put("Contno", item.documentNo);
                json.put("ContType", item.PaymentType);
                jsonArray.put(json);
            }



            requestObject.put("paymentContractInfo", jsonArray);
            requestObject.put("ContTotal", cmr_order);
            requestObject.put("remarks", remarks);
            requestObject.put("paymentArray", jsonArrayPayment);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String keystring_s = requestObject.toString();

        Call<String> call = service.requestmakeSettlementPayment(requestObject.toString());
        enqueue(call);
    }
}
