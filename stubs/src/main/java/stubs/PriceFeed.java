// A stand-in for the broker's trading server, for tests and demos: its websocket price feed.
// A client logs in with "LG" (the session id the login reply gave); then every tick the feed
// pushes the "MS" market summary (which keeps the app's idle timer going), the "II" indices, an
// "SM" quote and "MD" depth for the stock the client opened, "FJ" quotes for the lists it
// subscribed and "ST" for the new trades of the stock whose trades it asked for. Requests answered:
// LG, RR (SG and SM, or FJ), RP (SM), 1F (2F), LI (LT), SS (SU), RV (VS), RI (ID), RT (ST, or TG from trade 0), RS (SM); AC is taken as the acknowledgement of MS; others are only recorded.
// Each message is a JSON array of {"mt": type, "data": {...}}; keys are the app's numeric field
// ids, prices are integers of StubState.PRICE_SCALE parts per unit.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import stubs.StubState.Index;
import stubs.StubState.Session;
import stubs.StubState.Stock;

public class PriceFeed extends WebSocketServer {
    /** What one connection asked for. */
    static class Client {
        Session session;
        Stock quote;                                    // "RP": the stock shown
        Map<String, List<Stock>> lists = new LinkedHashMap<>(); // by request id ("66"): FJ quotes
        Stock trades;                                   // "RT": the stock whose trades are shown
        JsonElement tradesId;                           // and the request's "66"
        long tradesSeen;                                // the last trade sent
        JsonObject topList;                             // "LI" in streaming mode (1): resent each tick
    }

    public final StubState state;
    public final long tickMillis;
    /** Every message received, for tests that check what the app sent. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    final Map<WebSocket, Client> clients = new ConcurrentHashMap<>();
    /** Each stock's trades today, oldest first: {number, price (scaled), quantity, side ('B'/'S'), hour, minute, second}. */
    final Map<Stock, List<long[]>> trades = new java.util.HashMap<>();
    /** Each index's points today, oldest first (scaled): its open, then its last at each tick. */
    final Map<Index, List<Integer>> points = new java.util.HashMap<>();
    final Random random = new Random(15);
    ScheduledExecutorService ticker;
    final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);

    public PriceFeed(StubState state, String host, int port, long tickMillis) {
        super(new InetSocketAddress(host, port));
        this.state = state;
        this.tickMillis = tickMillis;
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try { tick(); } catch (Exception e) { e.printStackTrace(); }
            }
        }, tickMillis, tickMillis, TimeUnit.MILLISECONDS);
        started.countDown();
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        if (ticker != null) ticker.shutdownNow();
        super.stop(timeout);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        clients.put(conn, new Client());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("stub feed: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        received.add(text);
        Client c = clients.get(conn);
        if (c == null) return;
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        String mt = msg.has("mt") ? msg.get("mt").getAsString() : "";
        JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : new JsonObject();
        if (mt.equals("LG")) {
            login(conn, c, data);
            return;
        }
        if (c.session == null || mt.equals("AC")) return; // nothing before login; AC only acknowledges MS
        synchronized (state) {
            if (mt.equals("RR") && chartTrades(conn, c, data)) return;
            switch (mt) {
                case "RP": quote(conn, c, data, "SM"); break;
                case "RR": if (data.has("1") && data.get("1").isJsonArray()) list(conn, c, data); else quote(conn, c, data, "SG"); break;
                case "1F": search(conn, data); break;
                case "LI": c.topList = str(data, "67").equals("1") ? data : null; topList(conn, data); break;
                case "SS": sectorStocks(conn, data); break;
                case "RV": sectors(conn, data); break;
                case "RI": indexChart(conn, data); break;
                case "RT": if (str(data, "34").equals("0")) tradeGroups(conn, data); else tradeList(conn, c, data); break;
                case "RS": orderStock(conn, data); break;
                default: break;
            }
        }
    }

    /** "LG" carries the user id ("16") and the session id ("271") from the login reply. */
    void login(WebSocket conn, Client c, JsonObject data) {
        Session s;
        synchronized (state) { s = state.sessions.get(str(data, "271")); }
        JsonObject d = new JsonObject();
        if (s == null || !s.user.id.equalsIgnoreCase(str(data, "16"))) {
            d.addProperty("1", 1);
            d.addProperty("2", "Session expired");
            send(conn, "LR", d);
            conn.close(1000, "session expired");
            return;
        }
        c.session = s;
        d.addProperty("1", 0);
        send(conn, "LR", d);
        synchronized (state) {
            send(conn, "MS", summary());
            for (Index i : state.indices) send(conn, "II", index(i));
        }
    }

    /**
     * "RR" with one stock id (the stock and trade screens' first request) answers the stock's header
     * ("SG"), its quote and details ("GX"); "RP" {"66":122,"67":mode,"1":stock id}, sent once the header came, its
     * quote ("SM"). Either keeps the quote coming each tick; mode 0 (or id -1) stops it.
     */
    void quote(WebSocket conn, Client c, JsonObject data, String reply) {
        Stock s = state.stock(str(data, "1"));
        c.quote = s == null || str(data, "67").equals("0") ? null : s;
        if (s == null) return;
        JsonObject d = stock(s);
        if (data.has("66")) d.add("66", data.get("66"));
        if (reply.equals("SG")) { // the header reads "85"/"86" as the 52-week high and low
            d.addProperty("85", StubState.scaled(s.high52));
            d.addProperty("86", StubState.scaled(s.low52));
        }
        send(conn, reply, d);
        if (reply.equals("SG")) {
            send(conn, "SM", stock(s));
            send(conn, "GX", details(s));
        }
        send(conn, "MD", depth(s));
    }

    /** "RS" {"66":7005,"2":[stock code],...}: the order detail screen's stock: its quote ("SM") with the limits "83"/"84". */
    void orderStock(WebSocket conn, JsonObject data) {
        JsonArray codes = data.has("2") && data.get("2").isJsonArray() ? data.getAsJsonArray("2") : new JsonArray();
        Stock s = codes.size() > 0 ? state.stock(codes.get(0).getAsString()) : null;
        if (s != null) send(conn, "SM", stock(s));
    }

    /**
     * "GX": the stock's details: "77" full name, "265" sector, "78" lot size, "180" the price's currency,
     * "141" shares issued and the financials, latest year first: "161"-"166" and "167"-"172" the year's
     * date, revenue and net profit (thousands), EPS and dividend (sen) and NAB (ten-thousandths).
     */
    JsonObject details(Stock s) {
        JsonObject d = new JsonObject();
        d.addProperty("1", s.id);
        d.addProperty("77", s.name);
        d.addProperty("265", s.sector);
        d.addProperty("78", s.lotSize);
        d.addProperty("180", "MYR");
        d.addProperty("141", s.shares);
        String[] fin = {"date", "revenue", "profit", "eps", "nab", "dividend"};
        for (int y = 0; y < s.financials.size(); y++)
            for (int k = 0; k < fin.length; k++) d.addProperty(String.valueOf(161 + 6 * y + k), s.financials.get(y).get(fin[k]));
        return d;
    }

    /** "MD": "79" bid and "80" ask level counts, then "209" prices, "210" quantities and "91" orders, bids before asks; "71" 1 for a full snapshot. */
    JsonObject depth(Stock s) {
        JsonObject d = new JsonObject();
        d.addProperty("1", s.id);
        d.addProperty("71", 1);
        d.addProperty("152", StubState.scaled(s.prevClose));
        d.addProperty("153", StubState.scaled(s.prevClose));
        JsonArray prices = new JsonArray(), qtys = new JsonArray(), orders = new JsonArray();
        List<double[]> bids = state.depth(s, true), asks = state.depth(s, false);
        for (List<double[]> side : java.util.Arrays.asList(bids, asks)) {
            for (double[] l : side) {
                prices.add(StubState.scaled(l[0]));
                qtys.add((long) l[1]);
                orders.add((long) l[2]);
            }
        }
        d.addProperty("79", bids.size());
        d.addProperty("80", asks.size());
        d.add("209", prices);
        d.add("210", qtys);
        d.add("91", orders);
        return d;
    }

    /** "RR" with an array of stock ids subscribes "FJ" quotes under its "66"; mode 0 drops them. */
    void list(WebSocket conn, Client c, JsonObject data) {
        Set<Stock> found = new LinkedHashSet<>();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (e.getKey().equals("66") || e.getKey().equals("67")) continue;
            List<String> words = new ArrayList<>();
            if (e.getValue().isJsonArray()) for (JsonElement x : e.getValue().getAsJsonArray()) words.add(x.isJsonPrimitive() ? x.getAsString() : "");
            else if (e.getValue().isJsonPrimitive()) Collections.addAll(words, e.getValue().getAsString().split("[,|;]"));
            for (String w : words) { Stock s = state.stock(w); if (s != null) found.add(s); }
        }
        String id = str(data, "66");
        if (found.isEmpty()) return;
        if (str(data, "67").equals("0")) { c.lists.remove(id); return; }
        c.lists.put(id, new ArrayList<>(found));
        send(conn, "FJ", quotes(id, c.lists.get(id)));
    }

    /** "1F": {"6016":3,"5760":text} finds stocks whose code or name starts with the text: "2F". */
    void search(WebSocket conn, JsonObject data) {
        String q = str(data, "5760").trim().toUpperCase(Locale.ROOT);
        List<Stock> hits = new ArrayList<>();
        for (Stock s : state.stocks) if (!q.isEmpty() && (s.code.startsWith(q) || s.name.toUpperCase(Locale.ROOT).startsWith(q))) hits.add(s);
        JsonObject d = quotes("", hits);
        d.addProperty("229", hits.size());
        send(conn, "2F", d);
    }

    /**
     * "LI": {"66":125,"67":mode,"20":list,...}: list 0 most active, 1 gainers, 2 gainers %, 3 losers,
     * 4 losers %, 5 by value; mode 1 streams (again each tick), 2 answers once, 0 stops. "LT" answers
     * under the same "20" (the screen's page).
     */
    void topList(WebSocket conn, JsonObject data) {
        final int kind = parseInt(str(data, "20"));
        if (str(data, "67").equals("0")) return;
        List<Stock> list = new ArrayList<>(state.stocks);
        Collections.sort(list, (a, b) -> kind == 0 ? Long.compare(b.volume, a.volume)
                : kind == 5 ? Double.compare(b.volume * b.last, a.volume * a.last)
                : kind == 1 || kind == 3 ? Double.compare(kind == 1 ? change(b) : change(a), kind == 1 ? change(a) : change(b))
                : Double.compare(kind == 2 ? percent(b) : percent(a), kind == 2 ? percent(a) : percent(b)));
        JsonObject d = quotes(str(data, "66"), list);
        // the top list reads "152" as text, "262"/"263" the volumes bought and sold, "92" the last
        // trade's side as a letter, "28" the rank, and per stock an array of bid prices ("133"), bid
        // quantities ("134"), ask prices ("136") and ask quantities ("137"), best first
        String[] keys = {"152", "262", "263", "92", "28", "133", "134", "136", "137"};
        JsonArray[] cols = new JsonArray[keys.length];
        for (int k = 0; k < keys.length; k++) cols[k] = new JsonArray();
        int rank = 0;
        for (Stock s : list) {
            cols[0].add(String.valueOf(StubState.scaled(s.prevClose)));
            cols[1].add(sides(s, trades(s))[0]);
            cols[2].add(sides(s, trades(s))[1]);
            cols[3].add(String.valueOf((char) last(s)[3]));
            cols[4].add(++rank);
            for (int side = 0; side < 2; side++) {
                JsonArray prices = new JsonArray(), qtys = new JsonArray();
                List<double[]> levels = state.depth(s, side == 0);
                for (double[] l : levels) { prices.add(StubState.scaled(l[0])); qtys.add((long) l[1]); }
                if (levels.isEmpty()) { prices.add(0); qtys.add(0); }
                cols[5 + 2 * side].add(prices);
                cols[6 + 2 * side].add(qtys);
            }
        }
        for (int k = 0; k < keys.length; k++) d.add(keys[k], cols[k]);
        d.addProperty("20", kind);
        d.addProperty("229", list.size());
        send(conn, "LT", d);
    }

    /**
     * "SS": {"66":144,...,"46":board or sector code << 16 plus a kind's letter}: the board's stocks
     * (board 0: all) or the sector's that went up ('U'), down ('D'), stayed unchanged ('C'), did not
     * trade ('T') or are suspended ('S'): "SU".
     */
    void sectorStocks(WebSocket conn, JsonObject data) {
        int code = parseInt(str(data, "46")), board = code >> 16;
        char kind = (char) (code & 0xFFFF);
        List<Stock> list = new ArrayList<>();
        for (Stock s : state.stocks) {
            double ch = change(s);
            char k = !"A".equals(s.status) ? 'S' : ch > 0 ? 'U' : ch < 0 ? 'D' : s.volume > 0 ? 'C' : 'T';
            if ((board == 0 || s.tier == board || sectorCode(s.sector) == board) && k == kind) list.add(s);
        }
        JsonObject d = quotes(str(data, "66"), list);
        d.addProperty("46", parseInt(str(data, "46")));
        send(conn, "SU", d);
    }

    /**
     * "RV" {"6":board}: the sectors of the board's stocks (board 0: all) with their codes ("6"),
     * volume, value, trades, buy rate and counts: "VS".
     */
    void sectors(WebSocket conn, JsonObject data) {
        int board = parseInt(str(data, "6"));
        Map<String, long[]> by = new LinkedHashMap<>();
        for (Stock s : state.stocks) {
            if (board > 0 && s.tier != board) continue;
            long[] v = by.get(s.sector);
            if (v == null) by.put(s.sector, v = new long[9]);
            double ch = change(s);
            v[0] += s.volume / s.lotSize; v[1] += Math.round(s.volume * s.last); v[2] += ch > 0 ? 1 : 0; v[3] += ch < 0 ? 1 : 0;
            v[4] += ch == 0 && s.volume > 0 ? 1 : 0; v[5] += s.volume == 0 && "A".equals(s.status) ? 1 : 0;
            v[6] += s.volume / 1000; v[8] += "A".equals(s.status) ? 0 : 1;
            v[7] = v[2] + v[3] == 0 ? 0 : Math.round(v[2] * 100.0 / (v[2] + v[3]));
        }
        JsonObject d = new JsonObject();
        String[] keys = {"211", "221", "214", "215", "216", "217", "222", "223", "219"};
        JsonArray names = new JsonArray(), ids = new JsonArray();
        JsonArray[] cols = new JsonArray[keys.length];
        for (int k = 0; k < keys.length; k++) cols[k] = new JsonArray();
        for (Map.Entry<String, long[]> e : by.entrySet()) {
            ids.add(sectorCode(e.getKey()));
            names.add(e.getKey());
            for (int k = 0; k < keys.length; k++) cols[k].add(e.getValue()[k]);
        }
        d.add("6", ids);
        d.add("265", names);
        for (int k = 0; k < keys.length; k++) d.add(keys[k], cols[k]);
        send(conn, "VS", d);
    }

    /**
     * "RT" {"1":stock id,"34":from (-1: the latest),"35":count,"66":reply id}: up to 20 of the stock's
     * trades after "34", newest first, as "ST" under the same "66"; newer ones follow each tick.
     */
    void tradeList(WebSocket conn, Client c, JsonObject data) {
        Stock s = state.stock(str(data, "1"));
        if (s == null) return;
        long from = parseInt(str(data, "34"));
        List<long[]> all = trades(s), rows = new ArrayList<>();
        for (int k = all.size() - 1; k >= 0 && rows.size() < 20; k--) if (from < 0 || all.get(k)[0] > from) rows.add(all.get(k));
        c.trades = s;
        c.tradesId = data.get("66");
        c.tradesSeen = all.isEmpty() ? 0 : all.get(all.size() - 1)[0];
        if (!rows.isEmpty()) send(conn, "ST", tradeRows(s, rows, c.tradesId));
    }

    /**
     * "RR" {"1":stock id,"34":-1,"67":1,"66":id} from a chart: a favourite row's (its group id and
     * stock id joined under "66") gets the stock's trades as "ST" under that "66", newer ones each
     * tick. The stock chart's ("66" 1001, "1" its market) is left to the "RT" its page sends. The
     * quote screens' own (7002-7004) and the stop (stock -1) go on as quote requests.
     */
    boolean chartTrades(WebSocket conn, Client c, JsonObject data) {
        String id = str(data, "66");
        if (id.equals("1001")) return true;
        if (id.matches("700[2-4]") || state.stock(str(data, "1")) == null) return false;
        tradeList(conn, c, data);
        return true;
    }

    /** A sector's code: its place among the stocks' sectors, after the boards' ids (0 to 3). */
    int sectorCode(String sector) {
        List<String> names = new ArrayList<>();
        for (Stock s : state.stocks) if (!names.contains(s.sector)) names.add(s.sector);
        return 10 + names.indexOf(sector);
    }

    /**
     * "RT" from trade 0 (the trades page's grouping): the stock's trades so far as "TG": "20" per price
     * ("209" price, "211" volume, "262"/"263" bought and sold) and "36" each price's trades ("209",
     * "13" time as HHMMSS, "234" side, "210" volume); "266" and "267" the same per volume band ("266":
     * 0 below 100 lots, 1 below 300, 2 below 1000, 3 from 1000).
     */
    void tradeGroups(WebSocket conn, JsonObject data) {
        Stock s = state.stock(str(data, "1"));
        if (s == null) return;
        Map<Long, List<long[]>> byPrice = new java.util.TreeMap<>(), byBand = new java.util.TreeMap<>();
        for (long[] t : trades(s)) {
            long lots = t[2] / s.lotSize;
            for (Map<Long, List<long[]>> by : java.util.Arrays.asList(byPrice, byBand)) {
                long key = by == byPrice ? t[1] : lots < 100 ? 0 : lots < 300 ? 1 : lots < 1000 ? 2 : 3;
                if (!by.containsKey(key)) by.put(key, new ArrayList<long[]>());
                by.get(key).add(t);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("1", s.id);
        d.addProperty("152", StubState.scaled(s.prevClose));
        d.addProperty("153", StubState.scaled(s.prevClose));
        d.add("20", groups(s, byPrice, "209"));
        d.add("36", groupTrades(s, byPrice));
        d.add("266", groups(s, byBand, "266"));
        d.add("267", groupTrades(s, byBand));
        send(conn, "TG", d);
    }

    /** Per group: its key (under keyName), "211" volume, "262"/"263" bought and sold, in lots. */
    static JsonObject groups(Stock s, Map<Long, List<long[]>> by, String keyName) {
        JsonObject d = new JsonObject();
        JsonArray keys = new JsonArray(), vol = new JsonArray(), bought = new JsonArray(), sold = new JsonArray();
        for (Map.Entry<Long, List<long[]>> g : by.entrySet()) {
            long[] v = sides(s, g.getValue());
            keys.add(g.getKey());
            vol.add(v[0] + v[1]);
            bought.add(v[0]);
            sold.add(v[1]);
        }
        d.add(keyName, keys);
        d.add("211", vol);
        d.add("262", bought);
        d.add("263", sold);
        return d;
    }

    /** Per group key: its trades' "209" prices, "13" times (HHMMSS), "234" sides and "210" volumes in lots. */
    static JsonObject groupTrades(Stock s, Map<Long, List<long[]>> by) {
        JsonObject d = new JsonObject();
        for (Map.Entry<Long, List<long[]>> g : by.entrySet()) {
            JsonObject one = new JsonObject();
            JsonArray prices = new JsonArray(), times = new JsonArray(), sides = new JsonArray(), vols = new JsonArray();
            for (long[] t : g.getValue()) {
                prices.add(t[1]);
                times.add(t[4] * 10000 + t[5] * 100 + t[6]);
                sides.add(String.valueOf((char) t[3]));
                vols.add(t[2] / s.lotSize);
            }
            one.add("209", prices);
            one.add("13", times);
            one.add("234", sides);
            one.add("210", vols);
            d.add(String.valueOf(g.getKey()), one);
        }
        return d;
    }

    /** The stock's trades so far; an active stock that traded opens with three. */
    List<long[]> trades(Stock s) {
        List<long[]> list = trades.get(s);
        if (list == null) {
            trades.put(s, list = new ArrayList<>());
            if ("A".equals(s.status) && s.volume > 0) {
                double[] prices = {s.open, s.low, s.last};
                for (int k = 0; k < prices.length; k++) list.add(new long[]{k + 1, StubState.scaled(prices[k]), 1000 * (k + 1), k == 1 ? 'S' : 'B', 9, k, 0});
            }
        }
        return list;
    }

    /** "ST": "230" trade numbers, "209" prices, "210" volumes in lots, "231"-"233" time, "234" side (a character's code); "33"/"34" the highest and lowest number sent. */
    JsonObject tradeRows(Stock s, List<long[]> rows, JsonElement id) {
        JsonObject d = new JsonObject();
        if (id != null) d.add("66", id);
        d.addProperty("1", s.id);
        d.addProperty("152", StubState.scaled(s.prevClose));
        d.addProperty("153", StubState.scaled(s.prevClose));
        String[] keys = {"230", "209", "210", "234", "231", "232", "233"};
        long high = 0, low = Long.MAX_VALUE;
        for (int k = 0; k < keys.length; k++) {
            JsonArray a = new JsonArray();
            for (long[] t : rows) a.add(k == 2 ? t[k] / s.lotSize : t[k]);
            d.add(keys[k], a);
        }
        for (long[] t : rows) { high = Math.max(high, t[0]); low = Math.min(low, t[0]); }
        d.addProperty("33", high);
        d.addProperty("34", low);
        return d;
    }

    /** "RI": {"23":index code,...}: the index's points so far today: "ID". */
    void indexChart(WebSocket conn, JsonObject data) {
        Index i = state.index(parseInt(str(data, "23")));
        if (i == null) return;
        JsonObject d = index(i);
        JsonArray points = new JsonArray();
        for (int p : points(i)) points.add(p);
        d.add("60", points);
        send(conn, "ID", d);
    }

    /** The index's points so far. */
    List<Integer> points(Index i) {
        List<Integer> list = points.get(i);
        if (list == null) {
            points.put(i, list = new ArrayList<>());
            list.add(StubState.scaled(i.open));
        }
        return list;
    }

    /** Moves prices a tick and pushes MS, II, SM and FJ to every logged-in client. */
    void tick() {
        synchronized (state) {
            for (Stock s : state.stocks) {
                if (!"A".equals(s.status) || s.last <= 0) continue;
                double step = s.last < 1 ? 0.005 : 0.01;
                s.last = Math.max(step, Math.round((s.last + step * (random.nextInt(3) - 1)) / step) * step);
                s.high = Math.max(s.high, s.last);
                s.low = Math.min(s.low, s.last);
                long traded = 100 * random.nextInt(20);
                s.volume += traded;
                List<long[]> list = trades(s);
                if (traded > 0) {
                    java.time.LocalTime t = java.time.LocalTime.now();
                    long side = list.isEmpty() || StubState.scaled(s.last) >= list.get(list.size() - 1)[1] ? 'B' : 'S';
                    list.add(new long[]{list.size() + 1, StubState.scaled(s.last), traded, side, t.getHour(), t.getMinute(), t.getSecond()});
                }
            }
            for (Index i : state.indices) i.last = Math.round((i.last + (random.nextInt(5) - 2) * 0.25) * 100) / 100.0;
            for (Index i : state.indices) points(i).add(StubState.scaled(i.last));
            for (Map.Entry<WebSocket, Client> e : clients.entrySet()) {
                Client c = e.getValue();
                if (c.session == null || !e.getKey().isOpen()) continue;
                send(e.getKey(), "MS", summary());
                for (Index i : state.indices) send(e.getKey(), "II", index(i));
                if (c.quote != null) {
                    send(e.getKey(), "SM", stock(c.quote));
                    send(e.getKey(), "MD", depth(c.quote));
                }
                for (Map.Entry<String, List<Stock>> l : c.lists.entrySet()) send(e.getKey(), "FJ", quotes(l.getKey(), l.getValue()));
                if (c.topList != null) topList(e.getKey(), c.topList);
                if (c.trades != null) {
                    List<long[]> all = trades(c.trades), rows = new ArrayList<>();
                    for (int k = all.size() - 1; k >= 0 && all.get(k)[0] > c.tradesSeen; k--) rows.add(all.get(k));
                    if (!rows.isEmpty()) send(e.getKey(), "ST", tradeRows(c.trades, rows, c.tradesId));
                    c.tradesSeen = all.isEmpty() ? 0 : all.get(all.size() - 1)[0];
                }
            }
        }
    }

    // ---- message bodies ----

    /**
     * "MS": parallel lists, one row per market ("265" name, "6" id); the dashboard shows the
     * "Whole Market" row (id 0). "223" is the buy rate in whole percent, "219" the suspended count.
     */
    JsonObject summary() {
        JsonObject d = new JsonObject();
        d.addProperty("12", StubState.now("yyyyMMdd"));
        d.addProperty("13", StubState.now("HHmmss"));
        // then a row per board (the market summary screen's "Main", "Ace", "Leap"; "6" is the board
        // id, as the stocks' tier), from the stocks on it (the whole market's: all); volumes in lots;
        // "224" market capitalisation: none known
        String[] boards = {"Whole Market", "Main Market", "ACE Market", "LEAP Market"};
        for (int b = 0; b < boards.length; b++) {
            long[] n = new long[8];
            for (Stock s : state.stocks) {
                if (b > 0 && s.tier != b) continue;
                double ch = change(s);
                n[0] += s.volume / s.lotSize; n[1] += Math.round(s.volume * s.last); n[2] += s.volume / 1000;
                n[ch > 0 ? 3 : ch < 0 ? 4 : !"A".equals(s.status) ? 7 : s.volume > 0 ? 5 : 6]++;
            }
            Object[] kv = {"265", boards[b], "6", b, "211", n[0], "221", n[1], "222", n[2],
                    "223", n[3] + n[4] == 0 ? 0 : Math.round(n[3] * 100.0 / (n[3] + n[4])), "224", 0, "214", n[3], "215", n[4],
                    "216", n[5], "217", n[6], "219", n[7]};
            for (int k = 0; k < kv.length; k += 2) {
                if (!d.has((String) kv[k])) d.add((String) kv[k], new JsonArray());
                JsonArray a = d.getAsJsonArray((String) kv[k]);
                if (kv[k + 1] instanceof Number) a.add((Number) kv[k + 1]); else a.add(String.valueOf(kv[k + 1]));
            }
        }
        return d;
    }

    static JsonObject index(Index i) {
        JsonObject d = new JsonObject();
        d.addProperty("23", i.code);
        d.addProperty("264", i.name);
        d.addProperty("24", StubState.scaled(i.prevClose));
        d.addProperty("25", StubState.scaled(i.open));
        d.addProperty("26", StubState.scaled(i.high));
        d.addProperty("27", StubState.scaled(i.low));
        d.addProperty("28", StubState.scaled(i.last));
        d.addProperty("211", i.volume);
        d.addProperty("221", Math.round(i.value));
        d.addProperty("222", i.trades);
        // "223": the buy rate in whole percent, here leaning with the index's change
        d.addProperty("223", Math.max(0, Math.min(100, Math.round(50 + (i.last - i.prevClose) / i.prevClose * 1000))));
        return d;
    }

    /** One stock's quote, as the quote, trade and portfolio detail screens read it. */
    JsonObject stock(Stock s) {
        JsonObject d = new JsonObject();
        Object[] kv = fields(s);
        for (int k = 0; k < kv.length; k += 2) put(d, (String) kv[k], kv[k + 1]);
        return d;
    }

    /** Several stocks as parallel lists, one per field, with the request id under "66"; "250" as the letter ("A", "S"). */
    JsonObject quotes(String id, List<Stock> list) {
        JsonObject d = new JsonObject();
        if (!id.isEmpty()) put(d, "66", isInt(id) ? (Object) Integer.parseInt(id) : id);
        for (Stock s : list) {
            Object[] kv = fields(s);
            for (int k = 0; k < kv.length; k += 2) {
                String key = (String) kv[k];
                if (!d.has(key)) d.add(key, new JsonArray());
                JsonArray a = d.getAsJsonArray(key);
                Object v = key.equals("250") ? s.status : kv[k + 1]; // lists carry the status letter
                if (v instanceof JsonElement) a.add((JsonElement) v); else if (v instanceof Number) a.add((Number) v); else a.add(String.valueOf(v));
            }
        }
        return d;
    }

    /**
     * 1 id, 2 code, 3 name, 6 tier colour, 87 last, 88 and 92 the last trade's volume in lots and side (a
     * character's code), 89 volume in lots, 90 value, 212 trades, 133 and 134 the best bid and its quantity, 136
     * and 137 the best ask and its quantity, 85 and 86 the day's high and low (the header's 52-week
     * ones: quote() puts them in "SG"), 154 open, 192 high, 194 low (as the header reads them), 152 reference
     * price (the previous close), 153 previous close, 223 buy rate (whole percent of the depth's quantity bid), 248 the
     * last (up to 8) trades' sides, newest first, 250 status (a character's
     * code: 65 "A" active, 83 "S" suspended), 78 lot size, 83 and 84 the upper and lower price limits (30% off the close),
     * 147 the status's code when not active (0: none shown), 150 UCS flag ('1' or '0' as a code), 179 shariah ("Y" or "N").
     */
    Object[] fields(Stock s) {
        return new Object[]{"1", s.id, "2", s.code, "3", s.name, "6", s.tier, "87", StubState.scaled(s.last), "89", s.volume / s.lotSize,
                "88", last(s)[2] / s.lotSize, "92", last(s)[3], "90", Math.round(s.volume * s.last), "212", trades(s).size(),
                "133", best(s, true)[0], "134", best(s, true)[1], "136", best(s, false)[0], "137", best(s, false)[1],
                "85", StubState.scaled(s.high), "86", StubState.scaled(s.low), "154", StubState.scaled(s.open),
                "192", StubState.scaled(s.high), "194", StubState.scaled(s.low), "152", StubState.scaled(s.prevClose),
                "153", StubState.scaled(s.prevClose), "223", buyRate(s), "248", trend(s),
                "250", (int) s.status.charAt(0), "78", s.lotSize,
                "83", StubState.scaled(Math.round(s.prevClose * 130) / 100.0), "84", StubState.scaled(Math.round(s.prevClose * 70) / 100.0), "147", "A".equals(s.status) ? 0 : (int) s.status.charAt(0), "150", (int) (s.ucs ? '1' : '0'), "179", s.shariah};
    }

    /** The last trade, or none: {0, 0, 0, ' '}. */
    long[] last(Stock s) {
        List<long[]> list = trades(s);
        return list.isEmpty() ? new long[]{0, 0, 0, ' '} : list.get(list.size() - 1);
    }

    /** The best bid or ask: {price (scaled), quantity}, or zeros. */
    long[] best(Stock s, boolean bids) {
        List<double[]> levels = state.depth(s, bids);
        return levels.isEmpty() ? new long[2] : new long[]{StubState.scaled(levels.get(0)[0]), (long) levels.get(0)[1]};
    }

    /** The volume of the stock's trades on the buy and on the sell side, in lots: {bought, sold}. */
    static long[] sides(Stock s, List<long[]> trades) {
        long[] v = new long[2];
        for (long[] t : trades) v[t[3] == 'B' ? 0 : 1] += t[2] / s.lotSize;
        return v;
    }

    JsonArray trend(Stock s) {
        JsonArray a = new JsonArray();
        List<long[]> list = trades(s);
        for (int k = list.size() - 1; k >= 0 && a.size() < 8; k--) a.add(String.valueOf((char) list.get(k)[3]));
        return a;
    }

    static long buyRate(Stock s) {
        double bid = 0, ask = 0;
        for (double[] l : s.bids) bid += l[1];
        for (double[] l : s.asks) ask += l[1];
        return bid + ask == 0 ? 0 : Math.round(bid * 100 / (bid + ask));
    }

    static void put(JsonObject d, String k, Object v) {
        if (v instanceof JsonElement) d.add(k, (JsonElement) v); else if (v instanceof Number) d.addProperty(k, (Number) v); else d.addProperty(k, String.valueOf(v));
    }

    static double change(Stock s) { return s.last > 0 ? s.last - s.prevClose : 0; }

    static double percent(Stock s) { return s.prevClose > 0 ? change(s) / s.prevClose : 0; }

    void send(WebSocket conn, String mt, JsonObject data) {
        JsonObject entry = new JsonObject();
        entry.addProperty("mt", mt);
        entry.add("data", data);
        JsonArray batch = new JsonArray();
        batch.add(entry);
        if (conn.isOpen()) conn.send(new Gson().toJson(batch));
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    static boolean isInt(String s) { try { Integer.parseInt(s); return true; } catch (Exception e) { return false; } }

    static int parseInt(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }
}
