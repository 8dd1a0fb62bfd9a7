// A stand-in for the broker's trading server, for tests and demos: its state in memory.
// Seeded from stubs/data.json; orders, deposits, withdrawals, payments and sessions live here
// for the life of the process.
package stubs;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubState {
    /** Prices and index points travel over the feed as integers of this many parts per unit. */
    public static final int PRICE_SCALE = 1000;
    /** Order status texts, as the app's odr_* strings name them (a resting order: Confirmed, which offers Amend and Cancel). */
    public static final String CONFIRMED = "Confirmed", MATCHED = "All Matched", CANCELLED = "Cancelled";

    public static class Holding { public String code; public long qty; public double avgPrice; }
    public static class Account {
        public String clientCode, name, type, branchCode, dealerCode;
        public double creditLimit, trust;
        public boolean settlementAllowed, depositAllowed;
        public List<Holding> holdings = new ArrayList<>();
    }
    public static class FavGroup { public String id, name; public List<String> stocks = new ArrayList<>(); }
    public static class User {
        public String id, password, pin, name, ic, email, phone, secQuestion, secAnswer;
        /** Set by a right answer to the security question; chgforgotpwd.aspx takes it for one change. */
        public transient boolean answered;
        public List<Account> accounts = new ArrayList<>();
        public List<FavGroup> favGroups = new ArrayList<>();
    }
    public static class Stock {
        public int id, tier, lotSize;
        public String code, name, sector, status;
        public double prevClose, open, high, low, last;
        public long volume;
        /** The 52-week high and low, "Y"/"N" shariah compliant, flagged UCS, shares issued. */
        public double high52, low52;
        public String shariah;
        public boolean ucs;
        public long shares;
        /** Per year, latest first: date (yyyyMMdd), revenue and net profit (thousands), EPS and dividend (sen), NAB (ten-thousandths). */
        public List<Map<String, Long>> financials = new ArrayList<>();
        /** Depth levels, best first: [price, quantity, number of orders]. */
        public List<double[]> bids = new ArrayList<>(), asks = new ArrayList<>();
    }
    public static class Index {
        public int code; public String name;
        public double prevClose, open, high, low, last, value;
        public long volume, trades;
    }
    public static class News { public String id, source, title, date, stockCode, stockName, status, body; }
    public static class Message { public String id, title, date, body, user; }
    public static class Bank { public String code, desc; public boolean drawee, deposit; }

    /** An order placed through mtjvg.aspx; matched at once when its price crosses the last price. */
    public static class Order {
        public String orderNo, token, userId, clientCode, branchCode, side, stockCode, validity, expiry, modality, stopPrice;
        public String status = "Pending", date, time, updateTime, channel = "M";
        public double price, matchedPrice;
        /** qty before the last amend (the detail's "Modified Qty" is qty less this). */
        public long qty, matchedQty, priorQty;
        public boolean confirmed, settled;
    }
    /** A deposit (offline or online), a withdrawal or a settlement payment, as listed in the status screens. */
    public static class Payment {
        public String no, kind, clientCode, branchCode, userId, payType, bank, draweeBank, bankBranch, chequeNo, chequeDate,
                bankInDate, bankInTime, remark, status, date, contracts, image;
        public double amount, excess;
    }
    public static class Session { public String ssid; public User user; }

    public String tradeDate, nextTradeDate, marketDepthLevel;
    public List<User> users = new ArrayList<>();
    public List<Stock> stocks = new ArrayList<>();
    public List<Index> indices = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Bank> banks = new ArrayList<>();

    public transient List<Order> orders = new ArrayList<>();
    public transient List<Payment> payments = new ArrayList<>();
    public transient Map<String, Session> sessions = new LinkedHashMap<>();
    public transient int sequence = 1000;

    public static StubState load(String path) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            StubState s = new Gson().fromJson(r, StubState.class);
            s.orders = new ArrayList<>();
            s.payments = new ArrayList<>();
            s.sessions = new LinkedHashMap<>();
            s.sequence = 1000;
            return s;
        }
    }

    public synchronized String nextNo(String prefix) { return prefix + (++sequence); }

    public synchronized User user(String id) {
        for (User u : users) if (u.id.equalsIgnoreCase(id == null ? "" : id.trim())) return u;
        return null;
    }

    public synchronized User userByIc(String ic) {
        for (User u : users) if (u.ic.equalsIgnoreCase(ic == null ? "" : ic.trim())) return u;
        return null;
    }

    public synchronized Stock stock(String codeOrId) {
        if (codeOrId == null) return null;
        for (Stock s : stocks) if (s.code.equalsIgnoreCase(codeOrId.trim()) || String.valueOf(s.id).equals(codeOrId.trim())) return s;
        return null;
    }

    public synchronized Index index(int code) {
        for (Index i : indices) if (i.code == code) return i;
        return null;
    }

    public synchronized Session login(User u) {
        Session s = new Session();
        s.ssid = UUID.randomUUID().toString().replace("-", "").substring(0, 20).toUpperCase();
        s.user = u;
        sessions.put(s.ssid, s);
        return s;
    }

    /** The account with this client code among the user's, or null. */
    public static Account account(User u, String clientCode) {
        if (u == null) return null;
        for (Account a : u.accounts) if (a.clientCode.equalsIgnoreCase(clientCode == null ? "" : clientCode.trim())) return a;
        return null;
    }

    /** The account named by the request, else the user's first one. */
    public static Account accountOrFirst(User u, String clientCode) {
        Account a = account(u, clientCode);
        return a != null || u == null || u.accounts.isEmpty() ? a : u.accounts.get(0);
    }

    public static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

    public static int scaled(double price) { return (int) Math.round(price * PRICE_SCALE); }

    /** The stock's seeded depth with the resting orders of every user added at their price; best first. */
    public synchronized List<double[]> depth(Stock s, boolean bids) {
        List<double[]> levels = new ArrayList<>();
        for (double[] l : bids ? s.bids : s.asks) levels.add(l.clone());
        for (Order o : orders) {
            if (!o.confirmed || !o.status.equals(CONFIRMED) || !o.stockCode.equals(s.code) || o.side.equals("B") != bids) continue;
            double[] at = null;
            for (double[] l : levels) if (Math.abs(l[0] - o.price) < 1e-9) at = l;
            if (at == null) levels.add(at = new double[]{o.price, 0, 0});
            at[1] += o.qty - o.matchedQty;
            at[2] += 1;
        }
        levels.sort((a, b) -> bids ? Double.compare(b[0], a[0]) : Double.compare(a[0], b[0]));
        return levels;
    }

    /** Cash free for buying: credit limit less the value of open (unmatched) buy orders. */
    public synchronized double availableLimit(Account a) {
        double used = 0;
        for (Order o : orders)
            if (o.confirmed && o.clientCode.equals(a.clientCode) && o.side.equals("B") && o.status.equals(CONFIRMED))
                used += o.price * (o.qty - o.matchedQty);
        return a.creditLimit - used;
    }

    /** Matches a confirmed order against the stock's last price, moving cash and holdings. */
    public synchronized void match(Order o, Account a) {
        Stock s = stock(o.stockCode);
        if (s == null || s.last <= 0 || !"A".equals(s.status)) return;
        boolean crosses = o.side.equals("B") ? o.price >= s.last : o.price <= s.last;
        if (!crosses) return;
        Holding h = null;
        for (Holding x : a.holdings) if (x.code.equals(s.code)) h = x;
        long qty = o.qty - o.matchedQty;
        if (o.side.equals("S") && (h == null || h.qty < qty)) return;
        if (o.side.equals("B")) {
            if (h == null) { h = new Holding(); h.code = s.code; a.holdings.add(h); }
            h.avgPrice = (h.avgPrice * h.qty + s.last * qty) / (h.qty + qty);
            h.qty += qty;
            a.creditLimit -= s.last * qty;
        } else {
            h.qty -= qty;
            if (h.qty == 0) a.holdings.remove(h);
            a.creditLimit += s.last * qty;
        }
        o.matchedQty += qty;
        o.matchedPrice = s.last;
        o.status = MATCHED;
        o.updateTime = now("HH:mm:ss");
        s.volume += qty;
    }
}
