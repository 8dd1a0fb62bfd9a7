/*
 * Base adapter for a picker wheel: a subclass supplies the item count, and getView inflates the
 * item layout or reuses convertView. Observers are kept in a list created on the first
 * registration. No code in this class notifies them.
 */
package app.widget.picker.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a picker wheel its item views, each inflated from itemResourceId. The wheel registers in
 * datasetObservers and redraws when they are told.
 */
public abstract class ListPickerAdapter {

    public Context context;
    public LayoutInflater inflater;
    public int itemResourceId;
    public int textResourceId;
    /**
     * This stays null until the first registerDataSetObserver call, so any code reading it must
     * check for null.
     */
    public List<DataSetObserver> datasetObservers;

    public ListPickerAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.textResourceId = itemTextResource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** The number of items the wheel shows. */
    public abstract int getPriceCount();

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false, so the parent adds and lays out the view itself.
            // textResourceId is not used here, so nothing fills the item's text in this method.
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        return convertView;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new ArrayList<>();
        }
        datasetObservers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Unregistering before any registration, or removing an observer that was never added,
        // does nothing.
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }
}
