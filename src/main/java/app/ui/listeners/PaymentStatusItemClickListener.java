/*
 * Opens the details of a tapped payment-status row. It puts the item at that position from the
 * fragment's static paymentItems list into a bundle under PAYMENTSTATUSINFO, then shows a
 * PaymentStatusInfoFragment with it through the activity.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.briletia.msebroker.activities.fragment.PaymentStatusInfoFragment;
import com.briletia.msebroker.activities.fragment.PaymentStatusListingFragment;

import java.io.Serializable;

public class PaymentStatusItemClickListener implements AdapterView.OnItemClickListener {
    public final PaymentStatusListingFragment fragment;

    public PaymentStatusItemClickListener(PaymentStatusListingFragment activity) {
        this.fragment = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Bundle b is used only to hold the item for a moment before it is copied into
        // touchMoreBundle.
        Bundle b = new Bundle();
        // position indexes the static paymentItems list directly, so that list must follow the
        // adapter's row order.
        b.putSerializable("PAYMENTSTATUSINFO",
                (Serializable) PaymentStatusListingFragment.paymentItems.get(position));
        Fragment newFragment = new PaymentStatusInfoFragment();
        Bundle touchMoreBundle = new Bundle();
        // A null item is not copied, so the info fragment then receives empty arguments.
        if (b.get("PAYMENTSTATUSINFO") != null) {
            touchMoreBundle.putSerializable("PAYMENTSTATUSINFO", b
                    .getSerializable("PAYMENTSTATUSINFO"));
        }
        newFragment.setArguments(touchMoreBundle);
        fragment.activity.showFragment(newFragment, -1, false);
    }
}
