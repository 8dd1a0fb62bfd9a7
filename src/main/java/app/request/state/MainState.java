package app.request.state;

import android.content.Context;

import app.model.ObservableStore;

import java.util.ArrayList;

/**
 * What the push feed has told the main screen: the indices (II), the SL entries and the last
 * market summary (MS). One instance serves the app.
 */
public class MainState {
    /** Told of the feed's messages; MainActivity. */
    public interface MainStateListener {
    }

    /** The type of the last message handled. */
    public static String currentType;

    private static MainState instance;

    public MainStateListener listener;
    public ArrayList<ObservableStore> iiItems;
    public ArrayList<ObservableStore> slItems;
    /** The last MS message: the market summary, which also serves as the keep-alive. */
    public ObservableStore msData;

    public static synchronized MainState getInstance(Context context) {
        if (instance == null) instance = new MainState();
        return instance;
    }

    /** The indices, one per index code (field "23"). */
    public ArrayList<ObservableStore> getIndices() {
        if (iiItems == null) iiItems = new ArrayList<>();
        return iiItems;
    }
}
