package app.net;

/**
 * Settings that the login and the server's messages set while the app runs.
 */
public class AppConfig {
    /**
     * The news server's url that the login gave: TradingApi's news calls and the news and
     * research pages go there (empty: R.string.server_url_news).
     */
    public static String newsUrl = "";
    /** The chart domain the login gave. */
    public static String chartUrl = "";
    /** Set while a keep-alive restarts the idle timer, so its cancel is not taken as a timeout. */
    public static boolean resettingTimer = false;
    /** Set to let the idle timer's end pass once without logging out. */
    public static boolean skipLogout = false;
}
