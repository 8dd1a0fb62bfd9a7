/*
 * Stores the user's favorites as a JSON array string in SessionPrefs, keyed by the current user
 * id, so each user has a separate list. Each entry is an object with a type and, for the favorite
 * type, a group id; the key names come from string resources. Every method rereads and reparses
 * the stored string, and the two writers rebuild the array and save it back with apply, so no copy
 * is kept between calls. A shared instance is created on the first getInstance and reused.
 */
package app.search.favorites;

import android.content.Context;

import app.session2.SessionPrefs;

import com.briletia.msebroker.activities.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesManager {
    /**
     * Set once by getInstance; the Context passed on later calls is not used.
     */
    public static FavoritesManager instance;
    public Context context;
    public SessionPrefs store;

    public FavoritesManager(Context context) {
        this.context = context;
        store = SessionPrefs.getInstance(context);
    }

    /**
     * Synchronized so two threads calling at once cannot both create an instance.
     */
    public synchronized static FavoritesManager getInstance(Context context){
        if (instance == null) {
            instance = new FavoritesManager(context);
        }
        return instance;
    }

    /**
     * Returns null rather than an empty array when nothing is stored or the stored text fails to
     * parse, so callers must check for null.
     */
    public JSONArray getFavorites(){
        JSONArray jsonArray = null;
        try {
            if (store ==null) {
                store = SessionPrefs.getInstance(context);
            }
            String favorites = store.getPref(store.getUserId());

            if (favorites!=null && favorites.length() > 0){
                jsonArray = new JSONArray(favorites);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        return jsonArray;
    }

    public void addFavorite(String type, String id){
        if (store ==null) {
            store = SessionPrefs.getInstance(context);
        }
        try {
            String favorites = store.getPref(store.getUserId());
            // Starts from an empty array when nothing is stored, so the first add produces a
            // one-element array.
            JSONArray jsonArray = new JSONArray();
            if (favorites !=null && favorites.length() > 0){
                jsonArray = new JSONArray(favorites);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(context.getString(R.string.fav_type), type);
            // Only the favorite type records the id; for other types the entry holds just the type
            // and id is not stored.
            if (type.equals(context.getString(R.string.type_favorite))) {
                jsonObject.put(context.getString(R.string.fav_group_id), id);
            }

            // Appends without looking for an equal entry, so adding the same favorite twice stores
            // it twice.
            jsonArray.put(jsonObject);
            store.prefs.edit().putString(store.getUserId(), jsonArray.toString()).apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeFavorite(String type, String id){
        if (store ==null) {
            store = SessionPrefs.getInstance(context);
        }
        try {
            String favorites = store.getPref(store.getUserId());
            JSONArray jsonArray = new JSONArray();
            if (favorites !=null && favorites.length() > 0){
                jsonArray = new JSONArray(favorites);
            }
            // Entries to keep are copied into a new array, which then replaces the stored one.
            JSONArray newJsonArray = new JSONArray();
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(i);
                // Entries of another type are always kept. Of entries with the given type, only
                // favorite-type entries whose group id differs from id survive; every other entry
                // of that type falls through the empty branches and is dropped. Example: removing
                // favorite 7 from [favorite 3, favorite 7, portfolio] keeps favorite 3 and
                // portfolio.
                if (!(jsonObject.get(context.getString(R.string.fav_type)).equals(type))) {
                    newJsonArray.put(jsonObject);

                } else if (jsonObject.get(context.getString(R.string.fav_type)).equals(type) && type.equals(context.getString(R.string.type_favorite))
                        && jsonObject.get(context.getString(R.string.fav_group_id)) != null
                        && !jsonObject.get(context.getString(R.string.fav_group_id)).equals(id)) {
                    newJsonArray.put(jsonObject);
                } else if (jsonObject.get(context.getString(R.string.fav_type)).equals(type) && type.equals(context.getString(R.string.type_vieworders))) {

                } else if (jsonObject.get(context.getString(R.string.fav_type)).equals(type) && type.equals(context.getString(R.string.type_portfolio))) {
                }
            }

            store.prefs.edit().putString(store.getUserId(), newJsonArray.toString()).apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean hasFavorite(String type, String id){
        if (store ==null) {
            store = SessionPrefs.getInstance(context);
        }
        try {
            String favorites = store.getPref(store.getUserId());
            JSONArray jsonArray = new JSONArray();
            if (favorites !=null && favorites.length() > 0){
                jsonArray = new JSONArray(favorites);
            }

            for (int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(i);
                // Type and group id must both match, so only entries saved with a group id, that
                // is favorite-type entries, can be found.
                if (jsonObject.get(context.getString(R.string.fav_type)).equals(type) && jsonObject.get(context.getString(R.string.fav_group_id)) != null
                        && jsonObject.get(context.getString(R.string.fav_group_id)).equals(id)) {
                    return true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hasType(String type){
        if (store ==null) {
            store = SessionPrefs.getInstance(context);
        }
        try {
            String favorites = store.getPref(store.getUserId());
            JSONArray jsonArray = new JSONArray();
            if (favorites !=null && favorites.length() > 0){
                jsonArray = new JSONArray(favorites);
            }

            for (int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(i);
                // Tests the type alone, so it reports whether any entry of that type exists,
                // whatever its id.
                if (jsonObject.get(context.getString(R.string.fav_type)).equals(type)) {
                    return true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
