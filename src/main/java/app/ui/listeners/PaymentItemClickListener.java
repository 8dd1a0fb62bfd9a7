/*
 * Handles taps on the payment menu of a PaymentFragment by matching the tapped label in
 * fragment.menuItems. It then either rewrites that list in place or opens another screen through
 * activity.showFragment. The labels act as action keys, so the texts added here and wherever the
 * menu is filled must match these comparisons exactly. fragment.mode records which submenu is
 * showing and decides whether settlement screens receive settlementData. Labels with no branch are
 * ignored.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.briletia.msebroker.activities.fragment.BaseFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;
import com.briletia.msebroker.activities.fragment.OnlineDepositFragment;
import com.briletia.msebroker.activities.fragment.PaymentFragment;
import com.briletia.msebroker.activities.fragment.PaymentStatusListingFragment;
import com.briletia.msebroker.activities.fragment.SettlementListingFragment;

public class PaymentItemClickListener implements AdapterView.OnItemClickListener {
   public final PaymentFragment fragment;

   public PaymentItemClickListener(PaymentFragment fragment){
       this.fragment =  fragment;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
       if (fragment.menuItems.get(position).equals("Deposit")) {
           // Matched without regard to case, so "y" also allows deposit. The Settlement branch
           // checks marginAccount the same way and shows the same refusal text.
           if (fragment.activity.getSelectedAccount().depositAllowed.equalsIgnoreCase("Y")) {
                // switch the menu to the deposit options
                fragment.mode = fragment.depositMode;
                // The list is edited in place because it is the one the adapter shows;
                // notifyDataSetChanged makes the view redraw with the two deposit entries.
                fragment.menuItems.clear();
                fragment.menuItems.add("Offline Deposit");
                fragment.menuItems.add("Online FPX Deposit");
                fragment.paymentAdapter.notifyDataSetChanged();
                fragment.activity.titleView.setText("Deposit");
           } else {
               // Deposit is refused unless depositAllowed is "Y" in any letter case. The refusal
               // message is shown through showLoading.
               fragment.showLoading("External Margin Account is not allow for deposit & settlement.");
           }
       } else if (fragment.menuItems.get(position).equals("Offline Deposit")) {
           // Offline deposit gets an empty bundle and 0, while the offline settlement branch opens
           // the same fragment with 999.
           BaseFragment fragment1 = OfflineDepositFragment.newInstance(new Bundle(), 0);
           fragment.activity.showFragment(fragment1, -1, false);
       } else if (fragment.menuItems.get(position).equals("Online FPX Deposit")) {
           // Online deposit is given null arguments, while the settlement variant gets a bundle.
           Bundle b = null;
           Fragment fragment2 = new OnlineDepositFragment();
           fragment2.setArguments(b);
           fragment.activity.showFragment(fragment2, -1, false);
       } else if (fragment.menuItems.get(position).equals("Settlement")) {
           if (fragment.activity.getSelectedAccount().marginAccount.equalsIgnoreCase("Y")) {
               fragment.mode = 0;
               Fragment fragment2 = new SettlementListingFragment();
               fragment.activity.showFragment(fragment2, -1, false);
           } else {
               fragment.showLoading("External Margin Account is not allow for deposit & settlement.");
           }
       } else if (fragment.menuItems.get(position).equals("Offline Settlement")) {
           Bundle b = new Bundle();
           // SETTLEMENT_DATA is added only in paymentSettlementMode; otherwise the settlement
           // screen receives an empty bundle.
           if (fragment.mode == fragment.paymentSettlementMode) {
               b.putParcelableArrayList("SETTLEMENT_DATA", fragment.settlementData);
           }
           BaseFragment fragment1 = OfflineDepositFragment.newInstance(b, 999);
           fragment.activity.showFragment(fragment1, -1, false);
       } else if (fragment.menuItems.get(position).equals("Online FPX Settlement")) {
           Bundle b = new Bundle();
           if (fragment.mode == fragment.paymentSettlementMode) {
               b.putParcelableArrayList("SETTLEMENT_DATA", fragment.settlementData);
           }
           Fragment fragment2 = new OnlineDepositFragment();
           fragment2.setArguments(b);
           fragment.activity.showFragment(fragment2, -1, false);
       } else if (fragment.menuItems.get(position).equals("Payment Status")) {
           // mode is reset to 0 before leaving for the status list, as in the Settlement branch.
           fragment.mode = 0;
           Fragment statusDeposit = PaymentStatusListingFragment.newInstance("DEPOSIT");
           fragment.activity.showFragment(statusDeposit, -1, false);
       }
   }
}
