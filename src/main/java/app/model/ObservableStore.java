/*
 * Holds string-keyed values in a HashMap and, when a listener is attached, reports each key
 * written through set. Readers use getOrDefault or getString, which fall back rather than fail
 * when a key is absent. The listener is called synchronously, on the same thread that calls set.
 */
package app.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class ObservableStore implements Serializable {

    /**
     * Created empty by the constructor. set writes to it, and getOrDefault and getString read from
     * it.
     */
    public HashMap<String, Object> values = null;
    /**
     * Only one listener is held. Assigning a new one replaces the old, and null turns
     * notifications off.
     */
    public ChangeListener listener = null;
    public Date lastModified = null;

    public ObservableStore()
    {
        values = new HashMap<String, Object>();
    }

    /**
     * A key mapped to null is treated the same as a missing key, so defaultValue is returned for
     * both.
     */
    public Object getOrDefault(String key, Object defaultValue)
    {
        if(values.get(key) == null)
        {
            return defaultValue;
        }
        return values.get(key);
    }

    /**
     * Returns an empty string, not null, when the key is missing or its value is not a String.
     */
    public String getString(String key)
    {
        String value = "";
        if(values.containsKey(key) && (values.get(key) instanceof String))
        {
            value = (String)values.get(key);
        }
        return value;
    }

    /**
     * The value is stored before the listener runs, so onChanged can already read the new value
     * for key.
     */
    public void set(String key, Object value)
    {
        values.put(key, value);
        if(listener != null)
        {
            listener.onChanged(this, key);
        }
    }


    public interface ChangeListener {
        void onChanged(final ObservableStore store, final String key);
    }

}
