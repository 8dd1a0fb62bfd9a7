// A stand-in for the broker's trading server, for tests and demos: the HTTP calls of the app's
// MTradingService (.aspx and .ashx). Each reply is computed from the request and StubState, in
// the form the app reads: HTML tables of TD cells with ids, '*'-separated order records, XML
// for favourites, news and message details, JSON for the deposit, withdrawal and settlement calls;
// and the HTML pages the app loads in a WebView (getAcctSummary.aspx, AboutUs.html).
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.StubState.Account;
import stubs.StubState.FavGroup;
import stubs.StubState.Holding;
import stubs.StubState.Order;
import stubs.StubState.Payment;
import stubs.StubState.Session;
import stubs.StubState.Stock;
import stubs.StubState.User;

public class TradingHandler implements HttpHandler {
    public final StubState state;
    public final AppSettings settings;
    public final String socketUrl;
    /** The payment gateway's stand-in: an online (FPX) payment counts only once it reports it paid. */
    public final stubs.gateway.PaymentGateway gateway;
    /** Every request received, as "path?params" or "path body": tests read what the app sent. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** The price feed, whose trades and index points the full-screen chart draws (StubServer sets it). */
    public PriceFeed feed;

    public TradingHandler(StubState state, AppSettings settings, String socketUrl, stubs.gateway.PaymentGateway gateway) {
        this.state = state;
        this.settings = settings;
        this.socketUrl = socketUrl;
        this.gateway = gateway;
    }

    /** One request: its call name (last path segment), query and form fields, JSON body, session. */
    static class Req {
        String name, body, cookie;
        Map<String, String> p = new LinkedHashMap<>();
        JsonObject json = new JsonObject();
        Session session;
        String get(String k) { String v = p.get(k); if (v == null && json.has(k) && json.get(k).isJsonPrimitive()) v = json.get(k).getAsString(); return v == null ? "" : v; }
    }

    static class Reply {
        int code = 200; String type = "text/html"; String text; String cookie;
        Reply(String type, String text) { this.type = type; this.text = text; }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getPath();
        r.name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        parseQuery(ex.getRequestURI().getRawQuery(), r.p);
        r.body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.contains("application/x-www-form-urlencoded")) parseQuery(r.body, r.p);
        try {
            // The app's @Body String goes through Gson, so the JSON object arrives as a JSON string.
            JsonElement body = JsonParser.parseString(r.body);
            if (body.isJsonPrimitive() && body.getAsJsonPrimitive().isString()) body = JsonParser.parseString(body.getAsString());
            if (body.isJsonObject()) r.json = body.getAsJsonObject();
        } catch (Exception ignored) {
            // a form or an empty body
        }
        r.cookie = ex.getRequestHeaders().getFirst("Cookie");
        r.session = session(r);
        received.add(path + (r.p.isEmpty() ? "" : "?" + r.p) + (r.json.size() > 0 ? " " + r.body : ""));
        Reply reply;
        try {
            reply = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply("text/plain", "stub error: " + e);
            reply.code = 500;
        }
        if (reply == null) { reply = new Reply("text/plain", "unknown call " + path); reply.code = 404; }
        byte[] out = reply.text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        ex.sendResponseHeaders(reply.code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** The session by the ASPNETSESSIONID cookie, else by a uid that is a session id or a logged-in user. */
    Session session(Req r) {
        synchronized (state) {
            if (r.cookie != null) {
                for (String part : r.cookie.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("ASPNETSESSIONID") && state.sessions.containsKey(kv[1])) return state.sessions.get(kv[1]);
                }
            }
            String uid = r.get("uid");
            if (state.sessions.containsKey(uid)) return state.sessions.get(uid);
            Session last = null;
            for (Session s : state.sessions.values()) if (!uid.isEmpty() && s.user.id.equalsIgnoreCase(uid)) last = s;
            return last;
        }
    }

    Reply route(Req r) {
        switch (r.name) {
            case "dopwd.aspx": return login(r);
            case "forgotpwd.aspx": return forgotPassword(r);
            case "chkqnans.aspx": return checkAnswer(r);
            case "chgforgotpwd.aspx": return forgotChangePassword(r);
            case "aboutus.html": return new Reply("text/html", "<html><body><h3>About Us</h3><p>MSE Broker: mobile trading on the stock exchange.</p></body></html>");
            case "getmasanewslist.aspx": return newsList("MasaNews", r.get("stock"));
            case "getdjnewslist.aspx": return newsList("DJNews", "");
            case "getresearchlist.aspx": return newsList("Researches", "");
            case "getmasanewsdetail.aspx": case "getdjnewsdetail.aspx": case "getresearchdetail.aspx": return newsDetail(r.get("id"));
            case "getcnpdf.aspx": return pdf(contractNoteLines(r.get("CNName")));
            case "getcspdf.aspx": return pdf(statementLines(r.get("CSName")));
            case "history_stock_land.asp": case "history_index_land.asp": return historyChart(r);
            case "getdraweebank.ashx": return banks(true);
            case "getdepositbank.ashx": return banks(false);
        }
        if (r.session == null) return expired();
        synchronized (state) {
            onlinePaid();
            switch (r.name) {
                case "logout.aspx": state.sessions.remove(r.session.ssid); return table("LGFLAG", "S");
                case "getssid.aspx": return table("SSID", r.session.ssid);
                case "getacctsummary.aspx": return accountSummary(r);
                case "getintbrdmsg.aspx": return messageList(r.session.user, false);
                case "getusrbrdmsg.aspx": return messageList(r.session.user, true);
                case "getintbrdmsgdtl.aspx": return messageDetail(r.get("sBrdMsg"));
                case "getusrfavgroup.aspx": return favGroups(r.session.user);
                case "updusrfavstock.aspx": return updateFavStock(r);
                case "movusrfavstock.aspx": return moveFavStock(r);
                case "updusrfavgroup.aspx": return manageFavGroup(r);
                case "getavaillimit.aspx": return availLimit(r);
                case "mtjvg.aspx": return orders(r);
                case "getportfolio.aspx": return portfolio(r);
                case "getcontractnote.aspx": return contractNotes(r);
                case "getclntstmt.aspx": return statement(r);
                case "chgpwd.aspx": return changePassword(r);
                case "getpaymentstatus.ashx": return paymentStatus(r);
                case "offlinedeposit.ashx": return offlineDeposit(r);
                case "getonlinedepositid.ashx": return onlineDeposit(r);
                case "updateonlinedepositstatus.ashx": return updateOnlineDeposit(r);
                case "getclientwithdrawalinfo.ashx": return withdrawalInfo(r);
                case "cashwithdrawal.ashx": return cashWithdrawal(r);
                case "getwithdrawalstatusinfo.ashx": return withdrawalStatus(r);
                case "getsettlementinfo.ashx": return settlementInfo(r);
                case "makesettlementpayment.ashx": return settlementPayment(r);
            }
        }
        return null;
    }

    // ---- login and passwords ----

    Reply login(Req r) {
        User u = state.user(r.get("u"));
        String pw = AppSettings.decrypt(r.get("p"), settings.key());
        if (u == null || pw == null || !pw.equals(u.password)) {
            return html(cells("LGFLAG", "N", "LGMSG", "Invalid User ID or Password."));
        }
        Session s = state.login(u);
        List<String> c = new ArrayList<>(java.util.Arrays.asList("LGFLAG", "S", "LGMSG", "Login successful.", "SSID", s.ssid,
                "NEXTTDAY", state.nextTradeDate, "MARKETDEPTHLVL", state.marketDepthLevel, "ALLOWGTD", "Y",
                "SMISWS", socketUrl, "NEWSDOMAIN", "", "CHARTDOMAIN", "", "FPXMIN", "10", "SAFLAG", "N"));
        int n = 0;
        for (Account a : u.accounts) {
            // clientCode,clientName,(unused),accountType,(unused),branchCode,dealerCode,creditLimit,
            // marginAccount,depositAllowed (as the account in data.json has them; "Y": settlement, deposits allowed)
            c.add("CLNT" + (++n));
            c.add(a.clientCode + "," + a.name + ",," + a.type + ",," + a.branchCode + "," + a.dealerCode + "," + money(a.creditLimit) + (a.settlementAllowed ? ",Y" : ",N") + (a.depositAllowed ? ",Y" : ",N"));
        }
        Reply reply = html(cells(c.toArray(new String[0])));
        reply.cookie = "ASPNETSESSIONID=" + s.ssid + "; path=/";
        return reply;
    }

    Reply forgotPassword(Req r) {
        User u = state.userByIc(r.get("id"));
        if (u == null) return html(cells("FPFLAG", "E", "FPMSG", "IC Number / Passport No. not found."));
        return html(cells("FPFLAG", "O", "USRID", u.id, "SECQN", u.secQuestion, "FPMSG", ""));
    }

    Reply checkAnswer(Req r) {
        User u = state.user(r.get("u"));
        if (u == null || !u.secAnswer.equalsIgnoreCase(r.get("secAns").trim())) {
            return html(cells("FPFLAG", "E", "FPMSG", "Incorrect answer."));
        }
        synchronized (state) { u.password = "T" + state.nextNo(""); u.answered = true; }
        return html(cells("FPFLAG", "O", "USRID", u.id, "FPMSG", "A temporary password has been sent to " + u.email + "."));
    }

    Reply forgotChangePassword(Req r) {
        User u = state.user(r.get("u"));
        String pw = AppSettings.decrypt(r.get("p"), settings.key());
        if (u == null || !u.answered || pw == null || pw.isEmpty()) return table("CPMSG", "Unable to change password.");
        synchronized (state) { u.password = pw; u.answered = false; }
        return table("CPMSG", "");
    }

    /** u is the user id, p the current password, o the new one. */
    Reply changePassword(Req r) {
        User u = r.session.user;
        String a = AppSettings.decrypt(r.get("p"), settings.key());
        String b = AppSettings.decrypt(r.get("o"), settings.key());
        if (!u.id.equalsIgnoreCase(r.get("u"))) return table("CPMSG", "Invalid user.");
        if (u.password.equals(a) && b != null && !b.isEmpty()) u.password = b;
        else return table("CPMSG", "Invalid old password.");
        return table("CPMSG", "");
    }

    /** The page the account summary screen shows in its WebView: the user's accounts of the branch. */
    Reply accountSummary(Req r) {
        StringBuilder b = new StringBuilder("<html><body><h3>Account Summary</h3><table>");
        for (Account a : r.session.user.accounts) {
            if (!a.branchCode.equals(r.get("brchcode"))) continue;
            b.append("<tr><td>").append(esc(a.clientCode)).append("</td><td>").append(esc(a.name)).append("</td><td>")
                    .append(esc(a.type)).append("</td><td>").append(money(a.creditLimit)).append("</td></tr>");
        }
        return new Reply("text/html", b.append("</table></body></html>").toString());
    }

    /**
     * The full-screen chart (FullScreenChartFragment posts to chart_url + mchart/history_stock_land.asp
     * or history_index_land.asp): the stock's trades or the index's points so far as a line, drawn by
     * the app's chart script (src/main/assets/mobile_mchart/chart.js), with the posted name, price and
     * change, which the app's liveUpdatePrice calls then replace.
     */
    Reply historyChart(Req r) {
        boolean index = r.name.startsWith("history_index");
        String code = r.get(index ? "index_code" : "stock_code"), name = r.get(index ? "index_name" : "stock_name");
        StringBuilder prices = new StringBuilder();
        double base;
        synchronized (state) {
            List<Integer> points = new ArrayList<>();
            if (index) {
                StubState.Index i = state.index(PriceFeed.parseInt(code));
                if (i == null) return null;
                points.addAll(feed.points(i));
                base = i.prevClose;
            } else {
                Stock s = state.stock(code);
                if (s == null) return null;
                for (long[] t : feed.trades(s)) points.add((int) t[1]);
                base = s.prevClose;
            }
            for (int p : points) prices.append(prices.length() > 0 ? "," : "").append(String.format(Locale.ROOT, "%.3f", p / 1000.0));
        }
        String script;
        try {
            script = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/mobile_mchart/chart.js")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        Gson g = new Gson();
        return new Reply("text/html", "<html><head><meta name=\"viewport\" content=\"width=device-width\"><script>" + script + "</script></head>"
                + "<body style=\"margin:0;color:#ddd;font:14px sans-serif\"><div>" + esc(name) + " (" + esc(code) + ")</div><div id=\"quote\"></div><canvas id=\"chart\"></canvas>"
                + "<script>prices = [" + prices + "]; base = " + base + "; drawLine(); liveUpdatePrice(" + g.toJson(r.get("price")) + ", "
                + g.toJson(signed(r.get("change"))) + ", " + g.toJson(signed(r.get("change_per"))) + ");</script></body></html>");
    }

    /** The app posts its form unencoded, so a change's "+" arrives as a space. */
    static String signed(String change) {
        return change.startsWith(" ") ? "+" + change.trim() : change;
    }

    // ---- messages and news ----

    Reply messageList(User u, boolean ownOnly) {
        List<String> c = new ArrayList<>();
        int n = 0;
        for (StubState.Message m : state.messages) {
            boolean own = u.id.equals(m.user);
            if (ownOnly ? !own : (m.user != null && !own)) continue;
            c.add("STK" + (++n));
            c.add(m.id + "," + m.title.replace(",", " ") + "," + m.date);
        }
        return html(cells(c.toArray(new String[0])));
    }

    Reply messageDetail(String id) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><TABLE>");
        for (StubState.Message m : state.messages) {
            if (!m.id.equals(id)) continue;
            b.append("<TD><Title>").append(esc(m.title)).append("</Title><Message>").append(esc(m.body))
                    .append("</Message><Date>").append(esc(m.date)).append("</Date></TD>");
        }
        return new Reply("text/xml", b.append("</TABLE>").toString());
    }

    /** One element per item, named by the feed (MasaNews, DJNews, Researches); child tags are the app's key_* strings. */
    Reply newsList(String source, String stock) {
        String id = settings.get("key_id", "id"), title = settings.get("key_title", "title"), date = settings.get("key_date", "date");
        String name = settings.get("key_stock_name", "stockname"), sector = settings.get("key_sector_code", "secode"), status = settings.get("key_status", "status");
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><NewsList>");
        synchronized (state) {
            for (StubState.News n : state.news) {
                if (!n.source.equals(source) || (!stock.isEmpty() && !stock.equalsIgnoreCase(n.stockCode))) continue;
                b.append('<').append(source).append('>').append(tag(id, n.id)).append(tag(title, n.title)).append(tag(date, n.date));
                if (source.equals("MasaNews")) b.append(tag(name, n.stockName)).append(tag(sector, n.stockCode)).append(tag(status, n.status));
                b.append("</").append(source).append('>');
            }
        }
        return new Reply("text/xml", b.append("</NewsList>").toString());
    }

    Reply newsDetail(String id) {
        for (StubState.News n : state.news) {
            if (n.id.equals(id)) return new Reply("text/html", "<html><body><h3>" + esc(n.title) + "</h3><p>" + esc(n.date) + "</p><p>" + esc(n.body) + "</p></body></html>");
        }
        Reply r = new Reply("text/html", "<html><body>News not found.</body></html>");
        r.code = 404;
        return r;
    }

    // ---- favourites ----

    Reply favGroups(User u) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><FavouriteGroups>");
        for (FavGroup g : u.favGroups) {
            b.append("<FavouriteGroup>").append(tag("ID", g.id)).append(tag("Name", g.name)).append(tag("Stocks", join(g.stocks))).append("</FavouriteGroup>");
        }
        return new Reply("text/xml", b.append("</FavouriteGroups>").toString());
    }

    FavGroup group(User u, String id) {
        for (FavGroup g : u.favGroups) if (g.id.equals(id)) return g;
        return null;
    }

    /** action a adds, d deletes the comma-separated stocks of one group. */
    Reply updateFavStock(Req r) {
        User u = r.session.user;
        FavGroup g = group(u, r.get("groupID"));
        boolean add = !r.get("action").equals("d");
        String element = add ? "AddFavouriteStock" : "DeleteFavouriteStock";
        String err = "";
        if (g == null) err = "Favourite group not found.";
        else {
            for (String code : r.get("stock").split(",")) {
                code = code.trim();
                if (code.isEmpty()) continue;
                Stock s = state.stock(code);
                if (add) {
                    if (s == null) { err = "Stock " + code + " not found."; break; }
                    if (g.stocks.contains(s.code)) { err = s.name + " is already in " + g.name + "."; break; }
                    g.stocks.add(s.code);
                } else {
                    g.stocks.remove(s == null ? code : s.code);
                }
            }
        }
        return xmlResult(element, err, g == null ? "" : g.id, g == null ? "" : g.name);
    }

    Reply moveFavStock(Req r) {
        User u = r.session.user;
        FavGroup from = group(u, r.get("groupID1")), to = group(u, r.get("groupID2"));
        String err = "";
        if (from == null || to == null) err = "Favourite group not found.";
        else {
            for (String code : r.get("stock").split(",")) {
                code = code.trim();
                if (code.isEmpty()) continue;
                if (!from.stocks.remove(code)) { err = "Stock " + code + " is not in " + from.name + "."; break; }
                if (!to.stocks.contains(code)) to.stocks.add(code);
            }
        }
        return xmlResult("MovFavouriteStock", err, to == null ? "" : to.id, to == null ? "" : to.name);
    }

    /** action a creates (name), e renames (id, name), d deletes (id). */
    Reply manageFavGroup(Req r) {
        User u = r.session.user;
        String action = r.get("action"), name = r.get("name").trim();
        if (action.equals("a")) {
            if (name.isEmpty()) return xmlResult("AddFavouriteGroup", "Please enter a group name.", "", "");
            for (FavGroup g : u.favGroups) if (g.name.equalsIgnoreCase(name)) return xmlResult("AddFavouriteGroup", "Group " + name + " already exists.", g.id, g.name);
            FavGroup g = new FavGroup();
            int max = 0;
            for (FavGroup x : u.favGroups) max = Math.max(max, Integer.parseInt(x.id));
            g.id = String.valueOf(max + 1);
            g.name = name;
            u.favGroups.add(g);
            return xmlResult("AddFavouriteGroup", "", g.id, g.name);
        }
        FavGroup g = group(u, r.get("id"));
        String element = action.equals("d") ? "DeleteFavouriteGroup" : "UpdateFavouriteGroup";
        if (g == null) return xmlResult(element, "Favourite group not found.", r.get("id"), name);
        if (action.equals("d")) u.favGroups.remove(g);
        else if (name.isEmpty()) return xmlResult(element, "Please enter a group name.", g.id, g.name);
        else g.name = name;
        return xmlResult(element, "", g.id, g.name);
    }

    // ---- account: limit, portfolio, contract notes, statement ----

    Account account(Req r, String... keys) {
        for (String k : keys) {
            Account a = StubState.account(r.session.user, r.get(k));
            if (a != null) return a;
        }
        return StubState.accountOrFirst(r.session.user, "");
    }

    Reply availLimit(Req r) {
        Account a = account(r, "cid", "uid", "bid");
        return table("AVAILLIMIT", String.format(Locale.US, "%,.2f", state.availableLimit(a)));
    }

    /** STKDTL is "gross value,portfolio value,unrealised P/L"; each holding is "code,name,qty,average price". */
    Reply portfolio(Req r) {
        Account a = account(r, "cid", "bid");
        List<String> c = new ArrayList<>();
        double cost = 0, value = 0;
        int n = 0;
        for (Holding h : a.holdings) {
            Stock s = state.stock(h.code);
            double last = s == null ? h.avgPrice : (s.last > 0 ? s.last : s.prevClose);
            cost += h.avgPrice * h.qty;
            value += last * h.qty;
            c.add("STK" + (++n));
            c.add(h.code + "," + (s == null ? h.code : s.name) + "," + h.qty + "," + String.format(Locale.US, "%.3f", h.avgPrice));
        }
        c.add(0, "STKDTL");
        c.add(1, money(cost) + "," + money(value) + "," + money(value - cost));
        return html(cells(c.toArray(new String[0])));
    }

    /** One note per matched order: "MMMM dd,title,path of its PDF" (the path is relative to server_url). */
    Reply contractNotes(Req r) {
        Account a = account(r, "cid", "bid");
        List<String> c = new ArrayList<>();
        int n = 0;
        for (Order o : state.orders) {
            if (!o.clientCode.equals(a.clientCode) || o.matchedQty == 0) continue;
            c.add("STK" + (++n));
            c.add(monthDay(o.date) + "," + noteTitle(o) + ",getCNPdf.aspx?CNName=CN_" + o.clientCode + "_" + o.orderNo + "_" + o.date.replace("/", "") + ".pdf");
        }
        return html(cells(c.toArray(new String[0])));
    }

    String noteTitle(Order o) {
        Stock s = state.stock(o.stockCode);
        return "Contract " + o.orderNo + " " + (o.side.equals("B") ? "Bought " : "Sold ") + o.matchedQty + " "
                + (s == null ? o.stockCode : s.name) + " @ " + String.format(Locale.US, "%.3f", o.matchedPrice);
    }

    /** The note named CN_client_orderNo_date.pdf. */
    List<String> contractNoteLines(String name) {
        List<String> lines = new ArrayList<>();
        String[] parts = name.split("_");
        synchronized (state) {
            for (Order o : state.orders) {
                if (parts.length > 2 && parts[1].equals(o.clientCode) && parts[2].equals(o.orderNo) && o.matchedQty > 0) {
                    lines.add("Contract note for client " + o.clientCode + ", " + o.date);
                    lines.add(noteTitle(o));
                    lines.add("Amount RM " + money(o.matchedQty * o.matchedPrice) + ", due " + state.nextTradeDate);
                }
            }
        }
        return lines;
    }

    /** Trades and money movements of the account: "MMMM dd,text,path of the statement PDF". */
    Reply statement(Req r) {
        Account a = account(r, "cid", "bid");
        List<String> lines = statementLines("CS_" + a.clientCode + "_" + StubState.now("ddMMyyyy") + ".pdf");
        List<String> c = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            c.add("CLNTSTMT" + (i + 1));
            c.add(lines.get(i) + ",getCSPdf.aspx?CSName=CS_" + a.clientCode + "_" + StubState.now("ddMMyyyy") + ".pdf");
        }
        return html(cells(c.toArray(new String[0])));
    }

    /** The statement lines ("MMMM dd,text") of the client named in CS_client_date.pdf. */
    List<String> statementLines(String name) {
        String[] parts = name.split("_");
        String client = parts.length > 1 ? parts[1] : "";
        List<String> lines = new ArrayList<>();
        synchronized (state) {
            for (Order o : state.orders) {
                if (!o.clientCode.equals(client) || o.matchedQty == 0) continue;
                lines.add(monthDay(o.date) + "," + (o.side.equals("B") ? "Purchase " : "Sale ") + o.orderNo + " RM " + money(o.matchedPrice * o.matchedQty));
            }
            for (Payment p : state.payments) {
                if (!p.clientCode.equals(client)) continue;
                lines.add(monthDay(p.date) + "," + p.kind + " " + p.no + " RM " + money(p.amount) + " (" + p.status + ")");
            }
        }
        return lines;
    }

    /** A one-page PDF of the lines; 404 when there are none. */
    static Reply pdf(List<String> lines) {
        if (lines.isEmpty()) {
            Reply r = new Reply("text/plain", "Document not found.");
            r.code = 404;
            return r;
        }
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 40 800 Td 14 TL");
        for (String l : lines) text.append(" (").append(l.replace("\\", "").replace("(", "[").replace(")", "]")).append(") '");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return new Reply("application/pdf", pdf.toString());
    }

    // ---- orders (mtjvg.aspx; the empty-named field says which) ----

    Reply orders(Req r) {
        String what = r.get("");
        for (String k : new String[]{"neworderadvanced", "confirmneworder", "orderstatussummary", "orderstatusdetail", "reducecancelorder", "modifyorderadvanced"})
            if (what.isEmpty() && r.p.containsKey(k)) what = k;
        switch (what) {
            case "neworderadvanced": return newOrder(r);
            case "confirmneworder": return confirmOrder(r);
            case "orderstatussummary": return orderStatus(r);
            case "orderstatusdetail": return orderDetail(r);
            case "reducecancelorder": return cancelOrder(r);
            case "modifyorderadvanced": return amendOrder(r);
        }
        return new Reply("text/plain", "DE,0,0*3*Unknown request " + what);
    }

    boolean pinOk(User u, String pwd) {
        String pin = AppSettings.decrypt(pwd, settings.key());
        return u.pin.equals(pin);
    }

    /** "DA,serial*1*token", "DA,serial*2*token*Short of ..." when the limit falls short, "DA,serial*3*error". */
    Reply newOrder(Req r) {
        String head = "DA," + r.get("serial");
        User u = r.session.user;
        Account a = StubState.account(u, r.get("clnt"));
        Stock s = state.stock(r.get("sCode"));
        if (a == null) return text(head + "*3*Invalid trading account.");
        if (!pinOk(u, r.get("pwd"))) return text(head + "*3*invalid trading pin");
        if (s == null) return text(head + "*3*Invalid stock code.");
        if (!"A".equals(s.status)) return text(head + "*3*Stock is suspended.");
        long qty; double price;
        // "lot" counts lots (the trade screen's "Quantity (x100 shares)"); orders keep shares
        try { qty = Long.parseLong(r.get("lot").trim()) * s.lotSize; price = Double.parseDouble(r.get("price").trim()); }
        catch (NumberFormatException e) { return text(head + "*3*Invalid quantity or price."); }
        String side = r.get("orderType");
        if (qty <= 0 || price <= 0 || !(side.equals("B") || side.equals("S"))) return text(head + "*3*Invalid quantity or price.");
        if (side.equals("S")) {
            long held = 0;
            for (Holding h : a.holdings) if (h.code.equals(s.code)) held = h.qty;
            for (Order x : state.orders)
                if (x.confirmed && x.status.equals(StubState.CONFIRMED) && x.side.equals("S") && x.clientCode.equals(a.clientCode) && x.stockCode.equals(s.code)) held -= x.qty - x.matchedQty;
            if (held < qty) return text(head + "*3*Insufficient quantity to sell.");
        }
        Order o = new Order();
        o.token = state.nextNo("T");
        o.userId = u.id; o.clientCode = a.clientCode; o.branchCode = a.branchCode; o.side = side;
        o.stockCode = s.code; o.qty = o.priorQty = qty; o.price = price;
        o.validity = r.get("ordervalidity"); o.expiry = r.get("expdate"); o.modality = r.get("modality"); o.stopPrice = r.get("stopprice");
        state.orders.add(o);
        double shortBy = side.equals("B") ? qty * price - state.availableLimit(a) : 0;
        if (shortBy > 0) return text(head + "*2*" + o.token + "*Short of RM " + money(shortBy) + " in trading limit.");
        return text(head + "*1*" + o.token);
    }

    /** "DB,orderNo*1" once placed (and matched when the price crosses), "DB,0*3*error". */
    Reply confirmOrder(Req r) {
        Order o = null;
        for (Order x : state.orders) if (r.get("token").equals(x.token) && !x.confirmed) o = x;
        if (o == null || !o.userId.equals(r.session.user.id)) return text("DB,0*3*Invalid or used order token.");
        Account a = StubState.account(r.session.user, o.clientCode);
        o.confirmed = true;
        o.orderNo = state.nextNo("");
        o.date = StubState.now("dd/M/yyyy");
        o.time = StubState.now("HH:mm:ss");
        o.updateTime = o.time;
        o.status = StubState.CONFIRMED;
        state.match(o, a);
        return text("DB," + o.orderNo + "*1");
    }

    /**
     * "DC,serial*total*" then 23 fields per order, newest first: orderNo (the code the detail,
     * amend and cancel calls send back as "status"), stockCode, date (d/M/yyyy), stockName, side,
     * time, price type (modality), price, qty, matchedQty, status text, stopPrice, tier colour
     * code, stock status, matchedPrice, clientCode, branchCode, validity, updateTime, channel,
     * stock id, currency, token.
     */
    Reply orderStatus(Req r) {
        Account a = StubState.account(r.session.user, r.get("clnt"));
        List<Order> list = new ArrayList<>();
        for (int i = state.orders.size() - 1; i >= 0; i--) {
            Order o = state.orders.get(i);
            if (o.confirmed && a != null && o.clientCode.equals(a.clientCode)) list.add(o);
        }
        int from = parseInt(r.get("ordIndex"), 0), count = parseInt(r.get("NOrder"), 999999);
        StringBuilder b = new StringBuilder("DC,").append(r.get("msg")).append('*').append(list.size());
        for (int i = from; i < list.size() && i < from + count; i++) {
            Order o = list.get(i);
            Stock s = state.stock(o.stockCode);
            String[] f = {o.orderNo, o.stockCode, o.date, s.name, o.side, o.time, o.modality, price(o.price), String.valueOf(o.qty),
                    String.valueOf(o.matchedQty), o.status, o.stopPrice, String.valueOf(s.tier), s.status, price(o.matchedPrice),
                    o.clientCode, o.branchCode, o.validity, o.updateTime, o.channel, String.valueOf(s.id), "MYR", o.token};
            for (String x : f) b.append('*').append(x == null ? "" : x.replace("*", " "));
        }
        return text(b.toString());
    }

    Order order(Req r) {
        for (Order o : state.orders) if (o.confirmed && o.orderNo.equals(r.get("status")) && o.userId.equals(r.session.user.id)) return o;
        return null;
    }

    /**
     * "key#value" pairs joined by '*', keys as OrderStatusDetailFragment reads them: 2 the stock code
     * (its header "code - name", and the code it subscribes the stock's limits by, "RS"), 16 the tier
     * (its colour), 25 the exchange's order number, 36 the quantity before the last amend, 61 the expiry
     * (dd/MM/yyyy), 62 the modality ("4" stop limit), 63 the stop price, 64 the validity as the app labels it.
     */
    Reply orderDetail(Req r) {
        Order o = order(r);
        if (o == null) return text("");
        Stock s = state.stock(o.stockCode);
        Object[] kv = {1, o.clientCode, 2, o.stockCode, 3, s.name, 4, price(o.price), 5, o.qty, 9, o.stockCode, 10, o.time,
                13, o.branchCode, 15, o.side, 16, s.tier, 22, s.id, 23, o.channel, 24, o.orderNo,
                25, o.orderNo, 26, o.token, 27, o.date, 28, s.lotSize, 29, "MYR", 30, o.status, 31, o.orderNo, 32, o.matchedQty,
                33, price(o.matchedPrice), 34, money(o.matchedPrice * o.matchedQty), 36, o.priorQty, 37, "", 38, o.updateTime,
                45, "", 59, price(s.prevClose), 61, o.expiry.length() == 8 ? o.expiry.substring(6) + "/" + o.expiry.substring(4, 6) + "/" + o.expiry.substring(0, 4) : "",
                62, o.modality, 63, o.stopPrice, 64, settings.get(o.validity.equals("6") ? "gtd" : "today", o.validity), 162, o.channel};
        StringBuilder b = new StringBuilder();
        // a field without a value is left out
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] == null || kv[i + 1].toString().isEmpty()) continue;
            b.append(b.length() == 0 ? "" : "*").append(kv[i]).append('#').append(kv[i + 1]);
        }
        return text(b.toString());
    }

    /** "DL,orderNo,status*1" when done, "DL,orderNo,status*3*error". */
    Reply cancelOrder(Req r) {
        Order o = order(r);
        if (o == null) return text("DL,0,0*3*Order not found.");
        if (!pinOk(r.session.user, r.get("pwd"))) return text("DL," + o.orderNo + "," + o.status + "*3*invalid trading pin");
        if (!o.status.equals(StubState.CONFIRMED)) return text("DL," + o.orderNo + "," + o.status + "*3*Order can no longer be cancelled.");
        long reduce = parseLong(r.get("lot"), 0) * state.stock(o.stockCode).lotSize;
        if (reduce <= 0 || reduce >= o.qty - o.matchedQty) o.status = StubState.CANCELLED;
        else o.qty -= reduce;
        o.updateTime = StubState.now("HH:mm:ss");
        return text("DL," + o.orderNo + "," + o.status + "*1");
    }

    /** "DE,orderNo,status*1" when done (and matched when the new price crosses), "DE,orderNo,status*3*error". */
    Reply amendOrder(Req r) {
        Order o = order(r);
        if (o == null) return text("DE,0,0*3*Order not found.");
        if (!pinOk(r.session.user, r.get("pwd"))) return text("DE," + o.orderNo + "," + o.status + "*3*invalid trading pin");
        if (!o.status.equals(StubState.CONFIRMED)) return text("DE," + o.orderNo + "," + o.status + "*3*Order can no longer be amended.");
        long qty = parseLong(r.get("lot"), o.qty / state.stock(o.stockCode).lotSize) * state.stock(o.stockCode).lotSize;
        double price = parseDouble(r.get("price"), o.price);
        if (qty <= o.matchedQty || price <= 0) return text("DE," + o.orderNo + "," + o.status + "*3*Invalid quantity or price.");
        o.priorQty = o.qty; o.qty = qty; o.price = price;
        o.updateTime = StubState.now("HH:mm:ss");
        state.match(o, StubState.account(r.session.user, o.clientCode));
        return text("DE," + o.orderNo + "," + o.status + "*1");
    }

    // ---- deposits, withdrawals, settlements (JSON) ----

    Reply banks(boolean drawee) {
        JsonObject o = ok();
        JsonArray list = new JsonArray();
        for (StubState.Bank b : state.banks) {
            if (drawee ? !b.drawee : !b.deposit) continue;
            JsonObject x = new JsonObject();
            x.addProperty("BankCode", b.code);
            x.addProperty("BankCodeDesc", b.desc);
            list.add(x);
        }
        o.add("bankInfos", list);
        return json(o);
    }

    Payment payment(Req r, String kind, Account a, double amount) {
        Payment p = new Payment();
        p.no = state.nextNo(kind.substring(0, 1));
        p.kind = kind; p.clientCode = a.clientCode; p.branchCode = a.branchCode; p.userId = r.session.user.id;
        p.amount = amount; p.status = "Pending"; p.date = StubState.now("dd/MM/yyyy HH:mm:ss");
        state.payments.add(p);
        return p;
    }

    Reply offlineDeposit(Req r) {
        Account a = account(r, "clientCode");
        JsonArray items = r.json.has("depositArray") ? r.json.getAsJsonArray("depositArray") : new JsonArray();
        if (items.size() == 0) return json(fail("No deposit given."));
        for (JsonElement e : items) {
            JsonObject d = e.getAsJsonObject();
            double amount = parseDouble(str(d, "Amount"), 0);
            if (amount <= 0) return json(fail("Invalid deposit amount."));
        }
        for (JsonElement e : items) {
            JsonObject d = e.getAsJsonObject();
            Payment p = payment(r, "DEPOSIT", a, parseDouble(str(d, "Amount"), 0));
            p.payType = str(d, "PayType"); p.bank = str(d, "DepositBank"); p.draweeBank = str(d, "DraweeBank"); p.bankBranch = str(d, "DepositBankBranch");
            p.chequeNo = str(d, "ChequeNo"); p.chequeDate = str(d, "ChequeDate"); p.bankInDate = str(d, "BankInDate");
            p.bankInTime = str(d, "BankInTime"); p.remark = r.get("remarks"); p.image = str(d, "base64ImageData");
        }
        JsonObject o = ok();
        o.addProperty("responseMsg", "Deposit submitted.");
        return json(o);
    }

    JsonObject onlinePayment(Req r, Payment p) {
        User u = r.session.user;
        JsonObject o = ok();
        o.addProperty("onlineDepositID", p.no);
        o.addProperty("merchantCallbackURL", settings.get("server_url", "http://127.0.0.1:18080/") + "updateOnlineDepositStatus.ashx");
        JsonArray details = new JsonArray();
        JsonObject d = new JsonObject();
        d.addProperty("ClientPhone", u.phone);
        d.addProperty("ClientEmail", u.email);
        d.addProperty("ClientICNo", u.ic);
        details.add(d);
        o.add("ClntDtls", details);
        return o;
    }

    Reply onlineDeposit(Req r) {
        Account a = account(r, "clientCode");
        double amount = parseDouble(r.get("amount"), 0);
        if (amount <= 0) return json(fail("Invalid deposit amount."));
        Payment p = payment(r, "DEPOSIT", a, amount);
        p.payType = "FPX"; p.remark = r.get("remark");
        return json(onlinePayment(r, p));
    }

    /** The status of the user's online deposit or payment (onlineDepositID or depositID), as onlinePaid left it. */
    Reply updateOnlineDeposit(Req r) {
        String id = r.get("onlineDepositID").isEmpty() ? r.get("depositID") : r.get("onlineDepositID");
        for (Payment p : state.payments) {
            if (!p.no.equals(id) || !p.userId.equals(r.session.user.id)) continue;
            return json(ok());
        }
        return json(fail("Deposit not found."));
    }

    /** Pending online (FPX) payments that the gateway reports paid: a deposit credits trust and limit, a settlement settles. */
    void onlinePaid() {
        for (Payment p : state.payments) {
            if (!"FPX".equals(p.payType) || !p.status.equals("Pending") || !gateway.isPaid(p.no)) continue;
            p.status = "Successful";
            Account a = StubState.account(state.user(p.userId), p.clientCode);
            if (p.kind.equals("DEPOSIT")) { a.trust += p.amount; a.creditLimit += p.amount; }
            else settle(p, a);
        }
    }

    Reply paymentStatus(Req r) {
        Account a = account(r, "clientCode");
        boolean deposits = r.get("statusType").equals("DEPOSIT");
        JsonObject o = ok();
        JsonArray list = new JsonArray();
        for (Payment p : state.payments) {
            if (!p.clientCode.equals(a.clientCode) || !p.kind.equals(deposits ? "DEPOSIT" : "SETTLEMENT")) continue;
            JsonObject x = new JsonObject();
            x.addProperty("requestDate", p.date); x.addProperty("CreateDate", createDate(p.date)); x.addProperty("clientCode", p.clientCode);
            x.addProperty("userID", p.userId); x.addProperty("username", r.session.user.name); x.addProperty("payType", p.payType);
            x.addProperty("currencyCode", "MYR"); x.addProperty("amount", money(p.amount)); x.addProperty("refNo", p.no);
            x.addProperty("remark", p.remark);
            if (deposits) {
                x.addProperty("depositNo", p.no); x.addProperty("documentNo", p.no); x.addProperty("bankInDate", p.bankInDate);
                x.addProperty("bankInTime", p.bankInTime); x.addProperty("chequeNo", p.chequeNo); x.addProperty("chequeDate", p.chequeDate);
                x.addProperty("depositBank", p.bank); x.addProperty("depositBankBranch", p.bankBranch); x.addProperty("draweeBank", p.draweeBank);
                x.addProperty("statusDesc", p.status);
            } else {
                x.addProperty("DocNo", p.contracts); x.addProperty("ReceiptNo", p.no); x.addProperty("StatusDesc", p.status);
                x.addProperty("StatusCode", p.status.substring(0, 1)); x.addProperty("SettleAmt", money(p.amount)); x.addProperty("LastUpdated", p.date);
                x.addProperty("ExcessAmt", money(p.excess)); x.addProperty("Total", money(p.amount));
                for (Order c : state.orders) {
                    if (c.orderNo == null || !p.contracts.split(",")[0].equals(c.orderNo)) continue;
                    x.addProperty("StkCode", c.stockCode); x.addProperty("StkName", state.stock(c.stockCode).name); x.addProperty("Price", price(c.matchedPrice));
                    x.addProperty("Quantity", String.valueOf(c.matchedQty)); x.addProperty("ContractType", "Purchase"); x.addProperty("DocDate", c.date);
                    x.addProperty("NetValue", money(c.matchedQty * c.matchedPrice)); x.addProperty("Interest", "0.00");
                    x.addProperty("OSValue", money(c.settled ? 0 : c.matchedQty * c.matchedPrice)); x.addProperty("OSQty", String.valueOf(c.settled ? 0 : c.matchedQty));
                    x.addProperty("SettleQty", String.valueOf(c.settled ? c.matchedQty : 0));
                }
            }
            list.add(x);
        }
        o.add(deposits ? "depositInfos" : "settlementInfos", list);
        if (!deposits) o.add("depositInfos", new JsonArray());
        return json(o);
    }

    Reply withdrawalInfo(Req r) {
        Account a = account(r, "clientCode");
        JsonObject o = ok();
        JsonObject c = new JsonObject();
        c.addProperty("clientCode", a.clientCode);
        c.addProperty("clientName", a.name);
        c.addProperty("wTrustAccount", money(a.trust));
        c.addProperty("wTrustMinusOSPurchase", money(Math.max(0, a.trust - outstanding(a))));
        o.add("clientlInfo", c);
        return json(o);
    }

    double outstanding(Account a) {
        double sum = 0;
        for (Order o : state.orders) if (o.clientCode.equals(a.clientCode) && o.side.equals("B") && o.matchedQty > 0 && !o.settled) sum += o.matchedQty * o.matchedPrice;
        return sum;
    }

    Reply cashWithdrawal(Req r) {
        Account a = account(r, "clientCode");
        double amount = parseDouble(r.get("amount"), 0);
        double free = Math.max(0, a.trust - outstanding(a));
        if (amount <= 0) return json(fail("Invalid withdrawal amount."));
        if (amount > free) return json(fail("Amount exceeds the available trust amount of RM " + money(free) + "."));
        a.trust -= amount;
        Payment p = payment(r, "WITHDRAWAL", a, amount);
        p.payType = r.get("withdrawalType"); p.bank = r.get("bankToBeDeposited"); p.chequeNo = r.get("bankAccNo"); p.remark = r.get("remark");
        JsonObject o = ok();
        o.addProperty("responseMsg", "Withdrawal request " + p.no + " submitted.");
        return json(o);
    }

    Reply withdrawalStatus(Req r) {
        Account a = account(r, "clientCode");
        JsonObject o = ok();
        JsonArray list = new JsonArray();
        for (Payment p : state.payments) {
            if (!p.clientCode.equals(a.clientCode) || !p.kind.equals("WITHDRAWAL")) continue;
            JsonObject x = new JsonObject();
            x.addProperty("requestDate", p.date); x.addProperty("receiptNo", p.no); x.addProperty("requestNum", p.no);
            x.addProperty("clientCode", p.clientCode); x.addProperty("withdrawalType", p.payType);
            x.addProperty("withdrawalAmt", money(p.amount)); x.addProperty("status", p.status); x.addProperty("remarks", p.remark);
            list.add(x);
        }
        o.add("withdrawalStatusInfos", list);
        return json(o);
    }

    /** Matched purchases not yet settled. */
    Reply settlementInfo(Req r) {
        Account a = account(r, "clientCode");
        JsonObject o = ok();
        JsonArray list = new JsonArray();
        for (Order x : state.orders) {
            if (!x.clientCode.equals(a.clientCode) || !x.side.equals("B") || x.matchedQty == 0 || x.settled) continue;
            Stock s = state.stock(x.stockCode);
            double value = x.matchedQty * x.matchedPrice;
            JsonObject i = new JsonObject();
            i.addProperty("documentDate", x.date); i.addProperty("stockName", s.name); i.addProperty("price", price(x.matchedPrice));
            i.addProperty("dueDate", state.nextTradeDate); i.addProperty("quantity", String.valueOf(x.matchedQty));
            i.addProperty("documentNo", x.orderNo); i.addProperty("contractType", "Purchase"); i.addProperty("grossNetValue", money(value));
            i.addProperty("OSValue", money(value)); i.addProperty("OSQty", String.valueOf(x.matchedQty)); i.addProperty("interest", "0.00");
            i.addProperty("settledAmt", "0.00"); i.addProperty("settledQty", "0"); i.addProperty("imageURL", ""); i.addProperty("PaymentType", "P");
            list.add(i);
        }
        o.add("settlementInfos", list);
        return json(o);
    }

    /**
     * Pays the listed contracts: they leave the settlement list (paid online, once the gateway reports
     * the payment paid) and the payment shows in payment status.
     */
    Reply settlementPayment(Req r) {
        Account a = account(r, "clientCode");
        JsonArray contracts = r.json.has("paymentContractInfo") ? r.json.getAsJsonArray("paymentContractInfo") : new JsonArray();
        double total = 0;
        List<String> nos = new ArrayList<>();
        for (JsonElement e : contracts) {
            String no = str(e.getAsJsonObject(), "Contno");
            for (Order x : state.orders) {
                if (x.orderNo != null && x.orderNo.equals(no) && x.clientCode.equals(a.clientCode) && !x.settled) {
                    total += x.matchedQty * x.matchedPrice;
                    nos.add(no);
                }
            }
        }
        if (nos.isEmpty()) return json(fail("No outstanding contract to settle."));
        Payment p = payment(r, "SETTLEMENT", a, total);
        // paymentArray: what pays for them (offline deposits, or one FPX entry), PayType and Amount each;
        // PayType TA is paid from the trust amount
        JsonArray paid = r.json.has("paymentArray") ? r.json.getAsJsonArray("paymentArray") : new JsonArray();
        double fromTrust = 0;
        for (JsonElement e : paid) {
            double amount = parseDouble(str(e.getAsJsonObject(), "Amount"), 0);
            p.excess += amount;
            if (str(e.getAsJsonObject(), "PayType").equals("TA")) fromTrust += amount;
        }
        p.excess = Math.max(0, p.excess - total);
        p.contracts = join(nos); p.payType = paid.size() > 0 ? str(paid.get(0).getAsJsonObject(), "PayType") : "TRF"; p.remark = r.get("remarks");
        a.trust -= fromTrust;
        if (!p.payType.equals("FPX")) settle(p, a);
        return json(onlinePayment(r, p));
    }

    /** Settles the payment's contracts and credits its excess to trust, as the settlement screen states it. */
    void settle(Payment p, Account a) {
        for (Order x : state.orders) if (x.orderNo != null && x.clientCode.equals(p.clientCode) && java.util.Arrays.asList(p.contracts.split(",")).contains(x.orderNo)) x.settled = true;
        a.trust += p.excess;
    }

    // ---- reply helpers ----

    static Reply expired() {
        return table("SESSEXPD", "Your session has expired. Please login again.");
    }

    static Reply table(String id, String value) { return html(cells(id, value)); }

    static String cells(String... idValue) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < idValue.length; i += 2) b.append("<tr><td id=\"").append(idValue[i]).append("\">").append(esc(idValue[i + 1])).append("</td></tr>");
        return b.toString();
    }

    static Reply html(String rows) { return new Reply("text/html", "<table id=\"table\">" + rows + "</table>"); }

    static Reply text(String s) { return new Reply("text/plain", s); }

    static Reply xmlResult(String element, String err, String id, String name) {
        return new Reply("text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result><" + element + ">" + tag("ErrMsg", err) + tag("ID", id) + tag("Name", name) + "</" + element + "></Result>");
    }

    static Reply json(JsonObject o) { return new Reply("application/json", new Gson().toJson(o)); }

    static JsonObject ok() { JsonObject o = new JsonObject(); o.addProperty("responseFlag", "0"); o.addProperty("responseMsg", ""); return o; }

    static JsonObject fail(String msg) { JsonObject o = new JsonObject(); o.addProperty("responseFlag", "1"); o.addProperty("responseMsg", msg); return o; }

    static String tag(String name, String value) { return "<" + name + ">" + esc(value) + "</" + name + ">"; }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    static String join(List<String> list) {
        StringBuilder b = new StringBuilder();
        for (String s : list) b.append(b.length() == 0 ? "" : ",").append(s);
        return b.toString();
    }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    static String price(double v) { return String.format(Locale.US, v < 10 ? "%.3f" : "%.2f", v); }

    /** "16/12/2026" or "16/12/2026 09:12:00" as "December 16". */
    /** The payment's date as the app's date comparators read CreateDate: "12/16/2026 09:30:00 AM". */
    static String createDate(String date) {
        try {
            return new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    static String monthDay(String date) {
        try {
            return new java.text.SimpleDateFormat("MMMM dd", Locale.getDefault()).format(new java.text.SimpleDateFormat("d/M/yyyy").parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    static int parseInt(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }

    static long parseLong(String s, long def) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return def; } }

    static double parseDouble(String s, double def) { try { return Double.parseDouble(s.trim().replace(",", "")); } catch (Exception e) { return def; } }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            try {
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException ignored) { }
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
