package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import app.model.ObservableStore;
import app.ui.adapter.IndicesAdapter;
import app.ui.listeners.IndicesItemClickListener;

import com.briletia.msebroker.activities.R;

/**
 * Menu position 4: the list of indices from the main state. MainActivity refreshes indices and
 * the adapter's rows on every "II" message; a tap opens that index in an IndicesFragment.
 */
public class IndicesListingFragment extends BaseFragment {

    public ArrayList<ObservableStore> indices = new ArrayList<>();
    public IndicesAdapter adapter;
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_indices_listing, container, false);
        listView = (ListView) view.findViewById(R.id.indicesList);
        if (activity.mainState != null) {
            indices = activity.mainState.getIndices();
        }
        adapter = new IndicesAdapter(activity, inflater, indices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new IndicesItemClickListener(this));
        return view;
    }

    @Override
    public void onTabSelected(int index) {
    }
}
