/*
 * Holds the search fragment for the search list adapter's callbacks. It declares no members beyond
 * that reference.
 */
package app.ui.listeners;

import app.ui.adapter.SearchListAdapter;

import com.briletia.msebroker.activities.fragment.SearchFragment;

public class SearchCallback implements SearchListAdapter.SearchCallbacks {
    public final SearchFragment fragment;

    public SearchCallback(SearchFragment fragment) {
        this.fragment = fragment;
    }
}
