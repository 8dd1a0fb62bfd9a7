package client.mobile.app.main.util;

import com.google.gson.Gson;

/**
 * The one Gson that reads the server's JSON replies.
 */
public class JsonHelper {
    private static final Gson parser = new Gson();

    public static Gson getParser() {
        return parser;
    }
}
