package sensor;

import java.util.List;

/**
 * Told by RadioListAdapter of the row picked, with the adapter's list after the pick.
 */
public interface SelectionListener {
    void onSelectionChanged(int position, List<String[]> options);
}
