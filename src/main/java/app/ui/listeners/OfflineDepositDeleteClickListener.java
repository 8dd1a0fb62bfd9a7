/*
 * Deletes one offline deposit item after the user confirms; cancelling does nothing. On confirm,
 * it goes back from the info screen and then looks at the top fragment on the activity's stack. If
 * that fragment is an added OfflineDepositListingFragment, it removes the first item with the
 * matching id from the shared static deposit list and refreshes that fragment's adapter and
 * totals.
 */
package app.ui.listeners;

import android.support.v4.app.Fragment;
import android.view.View;

import app.ui.dialog.ConfirmationDialog;
import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.fragment.OfflineDepositInfoFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositListingFragment;

import java.util.Stack;

public class OfflineDepositDeleteClickListener implements View.OnClickListener {
    public final OfflineDepositInfoFragment fragment;

    public OfflineDepositDeleteClickListener(OfflineDepositInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ConfirmationDialog alertDialog = new ConfirmationDialog(fragment.activity, new ConfirmationDialog.ConfirmationListener() {
            @Override
            public void onConfirm() {
                // A null or empty id skips the whole step, including the back navigation.
                if (fragment.depositInfo.id != null && !fragment.depositInfo.id.equals("")) {
                    // The activity and id are read into locals before onBackPressed, so the rest
                    // of the step does not go through this fragment after navigating away from it.
                    MainActivity activity = fragment.activity;
                    String itemId = fragment.depositInfo.id;
                    activity.onBackPressed();

                    Stack<Fragment> stack = activity.fragmentStack;
                    if (stack != null) {
                        // The top of the stack is read after going back. Any fragment type other
                        // than the listing leaves the list untouched.
                        Fragment frag = stack.lastElement();
                        if (frag instanceof OfflineDepositListingFragment) {
                            // This local shadows the listener's fragment field for the rest of the
                            // block.
                            OfflineDepositListingFragment fragment = (OfflineDepositListingFragment) frag;
                            if (fragment.isAdded()) {
                                // Only the first item with a matching id is removed. The break
                                // also stops the loop right after the removal shifts the later
                                // indices.
                                for (int i = 0; i < OfflineDepositListingFragment.sDepositItems.size(); i++) {
                                    if (OfflineDepositListingFragment.sDepositItems.get(i).id.equals(itemId)) {
                                        OfflineDepositListingFragment.sDepositItems.remove(i);
                                        break;
                                    }
                                }

                                // The adapter and totals are refreshed from the shared list after
                                // the removal, whether or not a match was found.
                                fragment.adapter.notifyDataSetChanged();
                                fragment.updateTotals();
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });

        alertDialog.title = "Delete";
        alertDialog.message = "Confirm delete?";
        alertDialog.show();
    }
}
