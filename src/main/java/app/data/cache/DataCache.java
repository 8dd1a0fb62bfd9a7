package app.data.cache;

/**
 * The one cache the market summary's detail listing shares.
 */
public class DataCache {
    private static DataCache instance;

    public static synchronized DataCache getInstance() {
        if (instance == null) instance = new DataCache();
        return instance;
    }
}
