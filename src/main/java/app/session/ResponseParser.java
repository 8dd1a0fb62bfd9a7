/*
 * Turns server reply text into field values by inserting it into the login.html asset at each
 * "[RESPONSE]" marker, parsing the result with Jsoup and reading TD cells by their id attribute.
 * Each parse method works only when the page contains an element with id "table"; it then scans
 * every TD in the body. Results are either returned or stored in public fields such as
 * sessionExpiry, availableLimit and the stock values. One instance is shared through getInstance,
 * and it also caches the LoginData decoded from saved preferences.
 */
package app.session;

import app.util.AppHelper;

import android.content.Context;
import android.content.res.AssetManager;

import app.session.model.ApiResponse;
import app.session.model.LoginData;
import app.session2.SessionPrefs;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ResponseParser {
    /**
     * Id attribute values of the TD cells that the parse methods look for.
     */
    public static final String FLD_USER_ID = "USRID";
    public static final String FLD_FP_FLAG = "FPFLAG";
    public static final String FLD_FP_MESSAGE = "FPMSG";
    public static final String FLD_SEC_QUEST = "SECQN";
    public static final String FLD_ERR_MESSAGE = "CPMSG";
    public static final String FLD_STOCK_DETAIL = "STKDTL";
    public static final String FLD_AVAIL_LIMIT = "AVAILLIMIT";
    public static final String FLD_SESSION_EXPIRY = "SESSEXPD";

    public static ResponseParser instance;

    public Context context;
    public LoginData loginData;

    public String sessionExpiry;
    public String pendingMessage;
    public String availableLimit;

    public ArrayList<String> stockTexts = new ArrayList<>();
    public ArrayList<String> extraTexts = new ArrayList<>();
    public ArrayList<String> texts = new ArrayList<>();

    public ArrayList<String> otherTexts = new ArrayList<>();
    public ArrayList<String> remainingTexts = new ArrayList<>();

    public String grossValue = "";
    public String portfolioValue = "";
    public String unrealisedPl = "";

    public ResponseParser(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept and is used for asset and preference access by all
     * later calls.
     */
    public static synchronized ResponseParser getInstance(Context context) {
        if (instance == null) instance = new ResponseParser(context);
        return instance;
    }

    public LoginData getLoginData() {
        // Cached after the first non-null result. A null result from Gson leaves the cache empty,
        // so the next call reads preferences again. Later changes to the stored value are not seen
        // while the cache is set.
        if (loginData == null) {
            // read the saved login data, decode it and map it to LoginData
            SessionPrefs sessionPrefs = SessionPrefs.getInstance(context);
            String stored = sessionPrefs.prefs.getString("login_data", "");
            String decoded = stored != null ? AppHelper.decryptPreference(sessionPrefs.context, stored) : stored;
            loginData = new Gson().fromJson(decoded, LoginData.class);
        }
        return loginData;
    }

    /**
     * Returns null when the asset cannot be read, and every parse method treats that as a reply
     * with no fields.
     */
    public final String buildHtml(String response) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream open = assetManager.open("login.html");
            byte[] buffer = new byte[open.available()];
            open.read(buffer);
            open.close();
            // The whole asset is read into one buffer and the reply text replaces the marker
            // verbatim, so markup in the reply becomes part of the parsed page.
            return new String(buffer).replace("[RESPONSE]", response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void parseSessionExpiry(String response) {
        try {
            // Cleared first, so a reply without a SESSEXPD cell leaves null instead of an older
            // value. With several such cells the last one wins, and any exception keeps whatever
            // was set so far.
            sessionExpiry = null;
            String replaceHtml = buildHtml(response);
            if (null != replaceHtml) {
                Document doc = Jsoup.parse(replaceHtml);
                Element body = doc.body();
                // The table element only gates the scan. TD cells are collected from the whole
                // body, including any that lie outside that element.
                Element html_tbl = doc.getElementById("table");
                if (html_tbl != null) {
                    Elements tds = body.getElementsByTag("TD");
                    for (Element elem : tds) {
                        String fieldId = elem.attr("id");
                        if (fieldId.equals(FLD_SESSION_EXPIRY)) {
                            sessionExpiry = elem.text();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // a malformed response leaves the expiry unset
        }
    }

    /**
     * Returns the text of the first CPMSG cell, or null when there is none or the template cannot
     * be read.
     */
    public String parseErrorMessage(String response) {
        String replaceHtml = buildHtml(response);
        if (null != replaceHtml) {
            Document doc = Jsoup.parse(replaceHtml);
            Element body = doc.body();
            Element html_tbl = doc.getElementById("table");
            if (html_tbl != null) {
                Elements tds = body.getElementsByTag("TD");
                for (Element elem : tds) {
                    String fieldId = elem.attr("id");
                    if (!fieldId.equals(FLD_ERR_MESSAGE)) continue;
                    return elem.text();
                }
            }
        }
        return null;
    }

    public ApiResponse parseDepositResponse(String response) {
        String replaceHtml = buildHtml(response);
        // A fresh ApiResponse is returned in every case. Fields whose cells are absent stay at
        // their defaults, and a repeated id overwrites the earlier value.
        ApiResponse resp = new ApiResponse();
        if (null != replaceHtml) {
            Document doc = Jsoup.parse(replaceHtml);
            Element body = doc.body();
            Element html_table = doc.getElementById("table");
            if (html_table != null) {
                Elements tds = body.getElementsByTag("TD");
                for (Element elem : tds) {
                    String fieldId = elem.attr("id");
                    if (fieldId.equals(FLD_SEC_QUEST)) {
                        resp.secQuestion = elem.text();
                    } else if (fieldId.equals(FLD_USER_ID)) {
                        resp.userId = elem.text();
                    } else if (fieldId.equals(FLD_FP_FLAG)) {
                        resp.fpFlag = elem.text();
                    } else if (fieldId.equals(FLD_FP_MESSAGE)) {
                        resp.fpMessage = elem.text();
                    }
                }
            }
        }
        return resp;
    }

    /**
     * Every cell except STKDTL is appended to stockTexts in document order. The STKDTL cell is
     * split on commas: "1234,ABC,X" gives gross value "1234", portfolio value "ABC", unrealised P/L
     * "X", and "1234" alone sets portfolio value and unrealised P/L to "".
     */
    public void parseStockDetails(String response) {
        // Only stockTexts is reset here. grossValue, portfolioValue and unrealisedPl keep their old values
        // when the reply has no STKDTL cell.
        if (stockTexts.size() > 0) {
            stockTexts.clear();
        }
        String replaceHtml = buildHtml(response);
        if (null != replaceHtml) {
            Document doc = Jsoup.parse(replaceHtml);
            Element body = doc.body();
            Element html_tbl = doc.getElementById("table");
            if (html_tbl != null) {
                Elements tds = body.getElementsByTag("TD");
                for (Element elem : tds) {
                    String fieldId = elem.attr("ID");
                    String text = elem.text();
                    if (!fieldId.equals(FLD_STOCK_DETAIL)) {
                        // Cells are appended in document order, so a caller reading stockTexts by
                        // position depends on the layout of the reply.
                        stockTexts.add(text);
                    } else {
                        String[] split = text.split(",");
                        // split always returns at least one element and drops trailing empty
                        // strings, so "1234,ABC," yields two parts and unrealisedPl becomes "".
                        if (split.length > 0) {
                            if (split[0] != null) {
                                grossValue = split[0];
                            } else grossValue = "";

                            if (split.length > 1 && split[1] != null) {
                                portfolioValue = split[1];
                            } else portfolioValue = "";

                            if (split.length > 2 && split[2] != null) {
                                unrealisedPl = split[2];
                            } else unrealisedPl = "";
                        }
                    }
                }
            }
        }
    }

    /**
     * availableLimit is not reset, so a reply without AVAILLIMIT keeps the previous value. With
     * several matching cells the last one wins.
     */
    public void parseAvailableLimit(String response) {
        String replaceHtml = buildHtml(response);
        if (null != replaceHtml) {
            Document doc = Jsoup.parse(replaceHtml);
            Element body = doc.body();
            Element html_tbl = doc.getElementById("table");
            if (html_tbl != null) {
                Elements tds = body.getElementsByTag("TD");
                for (Element elem : tds) {
                    String fieldId = elem.attr("id");
                    if (fieldId.equals(FLD_AVAIL_LIMIT)) {
                        availableLimit = elem.text();
                    }
                }
            }
        }
    }
}
