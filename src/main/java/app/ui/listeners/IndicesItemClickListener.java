package app.ui.listeners;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.briletia.msebroker.activities.fragment.IndicesFragment;
import com.briletia.msebroker.activities.fragment.IndicesListingFragment;

import app.model.ObservableStore;

/**
 * Opens the detail fragment for the tapped index.
 */
public class IndicesItemClickListener implements AdapterView.OnItemClickListener {

    private final IndicesListingFragment indicesListingFragment;

    public IndicesItemClickListener(IndicesListingFragment fragment) {
        indicesListingFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int num, long l) {
        // The position indexes adapter.quotes directly, so it must match the adapter's rows.
        ObservableStore index = indicesListingFragment.adapter.quotes.get(num);

        Fragment fragment = new IndicesFragment();
        Bundle args = new Bundle();
        // The whole row is passed as a Serializable under the key "INDEX_CODE".
        args.putSerializable("INDEX_CODE", index);
        fragment.setArguments(args);
        indicesListingFragment.activity.showFragment(fragment, -1, false);
    }
}
