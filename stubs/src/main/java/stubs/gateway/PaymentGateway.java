// A plain stand-in for the payment gateway (a billing service, not rebuilt here), for tests and
// demos. It serves the page that the payment screen's WebView loads, and answers the status query
// (TransactionType=QUERY, sent by app/payment/webview/StatusQuery) with the transaction unpaid,
// unless a test's own call to setPaid has marked that payment paid. It takes no payment itself.
package stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaymentGateway implements HttpHandler {
    /** Payment IDs that a test has marked paid; every other one is unpaid. */
    private final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());
    /** Every request received, as its query's parameters: tests read what the app sent. */
    public final List<Map<String, String>> received =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** For tests only: the status query reports this payment paid from now on. */
    public void setPaid(String paymentId) {
        paid.add(paymentId);
    }

    /** What the status query reports for this payment: paid only after setPaid. */
    public boolean isPaid(String paymentId) {
        return paid.contains(paymentId);
    }

    /** Serves the gateway on 127.0.0.1 at the given port (0: any free one) under the given path. */
    public static HttpServer start(PaymentGateway gateway, int port, String path) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, gateway);
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        received.add(params);
        String body;
        String type;
        if ("QUERY".equalsIgnoreCase(params.get("TransactionType"))) {
            body = queryReply(params);
            type = "text/plain; charset=UTF-8";
        } else {
            body = page(params);
            type = "text/html; charset=UTF-8";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The transaction's fields as a query string: TxnStatus 0 paid, 1 unpaid. */
    String queryReply(Map<String, String> params) {
        String paymentId = value(params, "PaymentID");
        boolean isPaid = paid.contains(paymentId);
        return "TxnStatus=" + (isPaid ? "0" : "1")
                + "&TxnMessage=" + enc(isPaid ? "Transaction successful" : "Transaction unpaid")
                + "&PaymentID=" + enc(paymentId)
                + "&Amount=" + enc(value(params, "Amount"))
                + "&CurrencyCode=" + enc(value(params, "CurrencyCode"));
    }

    /** The payment page: what is asked for, and a link back to the merchant with the status. */
    String page(Map<String, String> params) {
        String back = value(params, "MerchantReturnURL") + "?" + queryReply(params);
        return "<html><head><title>Payment</title></head><body>"
                + "<h3>" + html(value(params, "MerchantName")) + "</h3>"
                + "<p>Payment " + html(value(params, "PaymentID")) + ": "
                + html(value(params, "CurrencyCode")) + " " + html(value(params, "Amount")) + "</p>"
                + "<p>This stand-in takes no payment.</p>"
                + "<a id=\"acancel\" href=\"" + html(back) + "\">Back to merchant</a>"
                + "</body></html>";
    }

    static Map<String, String> parse(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String val = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(val, "UTF-8"));
            } catch (Exception e) {
                map.put(key, val);
            }
        }
        return map;
    }

    static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
