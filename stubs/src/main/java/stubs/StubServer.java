// A stand-in for the broker's trading server, for tests and demos: starts its HTTP calls on the
// port of the app's server_url setting (http://127.0.0.1:18080/) and its price feed on the next
// port (ws://127.0.0.1:18081/, handed to the app in the login reply), seeded from stubs/data.json.
//
// Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.StubServer
// Tests: StubServer s = StubServer.start(); ... s.stop();
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class StubServer {
    public static final String HOST = "127.0.0.1";

    public final StubState state;
    public final AppSettings settings;
    public final TradingHandler trading;
    public final PriceFeed feed;
    /** The payment gateway's stand-in, at /payment/ (the app's cuseghl_url setting). */
    public final stubs.gateway.PaymentGateway gateway = new stubs.gateway.PaymentGateway();
    final HttpServer http;

    public StubServer(String dataFile, String valuesDir, int httpPort, int feedPort, long tickMillis) throws IOException {
        state = StubState.load(dataFile);
        settings = new AppSettings(valuesDir);
        trading = new TradingHandler(state, settings, "ws://" + HOST + ":" + feedPort + "/", gateway);
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        http.createContext("/", trading);
        http.createContext("/payment/", gateway);
        feed = new PriceFeed(state, HOST, feedPort, tickMillis);
        trading.feed = feed;
    }

    /** The stub on the app's server_url port and the next one, from stubs/data.json and the app's src/main/res/values, one tick a second. */
    public static StubServer start() throws Exception {
        String values = System.getProperty("stubs.values", "src/main/res/values");
        int port = java.net.URI.create(new AppSettings(values).get("server_url", "http://127.0.0.1:18080/")).getPort();
        StubServer s = null;
        // Another run on this machine may hold the ports for a while: wait up to two minutes.
        for (int i = 0; s == null; i++) {
            try {
                s = new StubServer(System.getProperty("stubs.data", "stubs/data.json"),
                        values, port, port + 1,
                        Long.getLong("stubs.tick", 1000L));
            } catch (java.net.BindException e) {
                if (i >= 120) throw e;
                Thread.sleep(1000);
            }
        }
        s.http.start();
        s.feed.start();
        s.feed.started.await(10, java.util.concurrent.TimeUnit.SECONDS);
        return s;
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        feed.stop(1000);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("stub trading server: http://" + HOST + ":" + s.http.getAddress().getPort() + "/ , feed ws://" + HOST + ":" + s.feed.getPort() + "/ (Ctrl-C stops)");
        Thread.currentThread().join();
    }
}
