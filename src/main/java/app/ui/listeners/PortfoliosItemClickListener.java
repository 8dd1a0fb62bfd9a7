/*
 * Opens the portfolio detail screen for a tapped row. The row's string array is passed under the
 * "DATA" key of a new PortfoliosDetailFragment.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.briletia.msebroker.activities.fragment.PortfoliosDetailFragment;
import com.briletia.msebroker.activities.fragment.PortfoliosFragment;

public class PortfoliosItemClickListener implements AdapterView.OnItemClickListener {
    public final PortfoliosFragment fragment;

    public PortfoliosItemClickListener(PortfoliosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row whose fields at index 3 and 9 are both empty strings does not open; a row with
        // either field set goes through.
        if (fragment.stockData.get(position)[3].equals("") &&
                fragment.stockData.get(position)[9].equals(""))
            return;

        String[] data = fragment.stockData.get(position);

        Fragment frag = new PortfoliosDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("DATA", data);
        frag.setArguments(bundle);
        // The whole row array is passed as the argument, so the detail screen gets every column of
        // that row.
        fragment.activity.showFragment(frag, -1, false);
    }
}
