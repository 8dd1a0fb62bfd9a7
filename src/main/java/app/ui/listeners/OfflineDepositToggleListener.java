/*
 * Toggles an extra section of the offline deposit form on each click, using the fragment's
 * initialized flag as the open or closed state.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.ScrollView;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class OfflineDepositToggleListener implements View.OnClickListener
{

    public final OfflineDepositFragment fragment;


    public OfflineDepositToggleListener(OfflineDepositFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    public void onClick(View view)
    {
        if (!fragment.initialized)
        {
            fragment.initialized = true;
            // Payment and edit-payment modes show the settlement header and branch, other modes
            // show the note header; the footer shows in every mode.
            if (fragment.mode == fragment.MODE_PAYMENT || fragment.mode == fragment.MODE_EDIT_PAYMENT)
            {
                fragment.settlementHeader.setVisibility(View.VISIBLE);
                fragment.settlementBranch.setVisibility(View.VISIBLE);
            } else
            {
                fragment.noteHead.setVisibility(View.VISIBLE);
            }
            fragment.noteFoot.setVisibility(View.VISIBLE);
            ScrollView scrollView = fragment.scrollView;
            // Scrolls toward the newly shown section; getBottom is the view's bottom edge within
            // its parent, and ScrollView clamps the value to its scroll range.
            scrollView.scrollTo(0, scrollView.getBottom());
            return;
        } else
        {
            // Closing hides the same views by mode and does not scroll.
            fragment.initialized = false;
            if (fragment.mode == fragment.MODE_PAYMENT || fragment.mode == fragment.MODE_EDIT_PAYMENT)
            {
                fragment.settlementHeader.setVisibility(View.GONE);
                fragment.settlementBranch.setVisibility(View.GONE);
            } else
            {
                fragment.noteHead.setVisibility(View.GONE);
            }
            fragment.noteFoot.setVisibility(View.GONE);
            return;
        }
    }

}
