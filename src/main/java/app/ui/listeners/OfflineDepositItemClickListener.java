/*
 * Opens the detail screen for a tapped offline deposit, passing the listing's mode and the tapped
 * item in the fragment arguments.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.briletia.msebroker.activities.fragment.OfflineDepositInfoFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositListingFragment;

public class OfflineDepositItemClickListener implements AdapterView.OnItemClickListener {
    public final OfflineDepositListingFragment fragment;

    public OfflineDepositItemClickListener(OfflineDepositListingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Bundle bundle = new Bundle();
        // The item comes from the static sDepositItems list at the same position, with no offset.
        bundle.putSerializable("DEPOSITINFO", OfflineDepositListingFragment.sDepositItems.get(position));

        // The mode is read at click time, so it reflects the listing's current mode.
        int mode = fragment.mode;
        Fragment selected = new OfflineDepositInfoFragment();
        Bundle args = new Bundle();
        args.putInt("MODE_KEY", mode);
        // A null item leaves DEPOSITINFO out of the arguments, while MODE_KEY is always set.
        if(bundle.get("DEPOSITINFO")!=null){
            args.putSerializable("DEPOSITINFO", bundle.getSerializable("DEPOSITINFO"));
        }
        selected.setArguments(args);

        fragment.activity.showFragment(selected, -1, false);
    }
}
