/*
 * Validates the offline deposit form when its submit button is tapped, then hands the new or
 * edited entry to the deposit listing screen. The checks run in a fixed order, and the first
 * failure is kept as a numeric code from 1 to 10; a switch at the end turns that code into a
 * message through the fragment's showLoading, and 0 means the form is valid. A valid form becomes
 * a DepositItem. If a listing screen is already in the activity's fragment stack, the form is
 * popped and the item replaces or joins the shared static list on that screen. Otherwise a new
 * listing fragment is shown, with the item and the settlement data passed as arguments.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;

import app.net.parser.model.DepositItem;
import app.util.StringUtils;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositListingFragment;

import java.util.ArrayList;
import java.util.Locale;

public class OfflineDepositSubmitListener implements View.OnClickListener {
    public final OfflineDepositFragment fragment;
    public OfflineDepositSubmitListener(OfflineDepositFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - this.fragment.lastUpdated < 1000) {
            // A tap at 5000 ms after a taken tap at 4500 ms is dropped; lastUpdated is stored on
            // the fragment and only moves forward for taps that get past this check.
            return;
        }
        this.fragment.lastUpdated = SystemClock.elapsedRealtime();

        int control = 0;

        // An empty pay type fails first with code 1; the "Trust Amount" type skips every bank and
        // cheque check and goes straight to the amount checks.
        if (this.fragment.payTypeTxt.getText().toString().length() < 1) {
            control = 1;
        } else if (!StringUtils.textEquals(this.fragment.payTypeTxt, "Trust Amount")) {
            // Bank fields are checked in this order: deposit bank, bank-in date, bank-in time; the
            // first empty one sets the code.
            if (StringUtils.textEquals(this.fragment.depositBankTxt, "")) {
                control = 2;
            } else if (StringUtils.textEquals(this.fragment.bankInDateTxt, "")) {
                control = 3;
            } else if (StringUtils.textEquals(this.fragment.bankInTimeTxt, "")) {
                control = 4;
            } else if (StringUtils.textEquals(this.fragment.bankInDateTxt, "") &&
                    StringUtils.textEquals(this.fragment.bankInTimeTxt, "") &&
                    StringUtils.isEmpty(this.fragment.amountEt, "") &&
                    StringUtils.textEquals(this.fragment.depositBankTxt, "")) {
                control = 5;
            } else if (StringUtils.textEquals(this.fragment.payTypeTxt, "Direct Transfer") ||
                    StringUtils.textEquals(this.fragment.payTypeTxt, "Cheque")) {
                if (StringUtils.textEquals(this.fragment.draweeBankTxt, "")) {
                    control = 6;
                } else if (StringUtils.textEquals(this.fragment.payTypeTxt, "Cheque")) {
                    if (StringUtils.textEquals(this.fragment.chequeDateTxt, "")) {
                        control = 7;
                    } else if (StringUtils.isEmpty(this.fragment.chequeNoEt, "")) {
                        control = 8;
                    }
                }
            }
        }

        // Amount checks run only when every earlier check passed. An empty, non-numeric, zero or
        // negative amount gives code 9.
        if (control == 0) {
            if (StringUtils.isEmpty(this.fragment.amountEt, "") || !isPositiveAmount(this.fragment.amountEt.getText().toString())) {
                control = 9;
            } else if (StringUtils.textEquals(this.fragment.payTypeTxt, "Trust Amount") && this.fragment.trustAccount != null) {
                // Commas are stripped from the trust amount before parsing, e.g. "1,250.00"
                // becomes 1250.0, so an amount of 1300 gives code 10. The amount parses safely
                // here because isPositiveAmount already accepted it.
                if (Double.parseDouble(this.fragment.amountEt.getText().toString()) > Double.parseDouble(this.fragment.trustAccount.replace(",", ""))) {
                    control = 10;
                }
            }
        }

        boolean valid = control == 0;
        if (valid) {
            Bundle bundle = new Bundle();
            DepositItem depositItem = new DepositItem();
            depositItem.payType = this.fragment.payTypeTxt.getText().toString();
            depositItem.bankInDate = this.fragment.bankInDateTxt.getText().toString();
            depositItem.bankInTime = this.fragment.bankInTimeTxt.getText().toString();
            // Formats the amount with two decimals and a '.' separator whatever the device locale,
            // e.g. "12.5" becomes "12.50".
            depositItem.amount = String.format(Locale.US, "%.2f",
                    new Object[]{Double.valueOf(Double.parseDouble(this.fragment.amountEt.getText().toString()))});
            depositItem.draweeBank = this.fragment.draweeBankTxt.getText().toString();
            if (this.fragment.paymentRef != null) {
                depositItem.paymentRef = this.fragment.paymentRef;
            }
            depositItem.chequeNo = this.fragment.chequeNoEt.getText().toString();
            depositItem.depositBank = this.fragment.depositBankTxt.getText().toString();
            if (this.fragment.refNumber != null) {
                depositItem.refNumber = this.fragment.refNumber;
            }
            depositItem.depositBranch = this.fragment.depositBranchEt.getText().toString();
            depositItem.chequeDate = this.fragment.chequeDateTxt.getText().toString();
            // In either edit mode the item keeps the id and image of the deposit being edited, so
            // the listing can find and replace it by id.
            if (this.fragment.mode == this.fragment.MODE_EDIT_PAYMENT || this.fragment.mode == this.fragment.MODE_EDIT) {
                depositItem.id = this.fragment.depositInfo.id;
                depositItem.image = this.fragment.depositInfo.image;
            } else {
                // New entries start with id "0"; an uploaded image is named by the selected
                // account's client code followed by the current time in milliseconds.
                depositItem.id = "0";
                if (this.fragment.uploadedImage != null && this.fragment.uploadedImage.length() > 0) {
                    depositItem.image = this.fragment.uploadedImage;
                    depositItem.imageName = this.fragment.activity.getSelectedAccount().clientCode + System.currentTimeMillis();
                }
            }
            // This bundle is only read again in the new-listing path further down.
            bundle.putSerializable("DEPOITEM", depositItem);
            bundle.putParcelableArrayList("SETTLEMENT_DATA", this.fragment.settlementData);
            Fragment listingFragment = null;
            boolean isLastFragment = false;

            // look for an existing listing screen in the back stack
            if (this.fragment.activity.fragmentStack != null) {
                // isLastFragment becomes true when any stack entry is a listing screen, not only
                // the top one.
                for (int i = 0; i < this.fragment.activity.fragmentStack.size(); i++) {
                    if (this.fragment.activity.fragmentStack.get(i) instanceof OfflineDepositListingFragment) {
                        isLastFragment = true;
                        break;
                    }
                }
            }
            if (isLastFragment) {
                if (this.fragment.mode == this.fragment.MODE_EDIT_PAYMENT || this.fragment.mode == this.fragment.MODE_EDIT) {
                    // The form is popped first, and the code then takes the new top of the stack
                    // as the listing screen.
                    this.fragment.activity.onBackPressed();
                    if (this.fragment.activity.fragmentStack != null) {
                        listingFragment = this.fragment.activity.fragmentStack.lastElement();
                        if (listingFragment instanceof OfflineDepositListingFragment) {
                            OfflineDepositListingFragment offlineDepositListingFragment = (OfflineDepositListingFragment) listingFragment;
                            if (offlineDepositListingFragment.isAdded() && OfflineDepositListingFragment.sDepositItems.size() > 0) {
                                // Every item in the shared static list whose id equals the edited
                                // id is replaced, after which the adapter and totals are
                                // refreshed.
                                for (int k = 0; k < OfflineDepositListingFragment.sDepositItems.size(); k++) {
                                    if (OfflineDepositListingFragment.sDepositItems.get(k).id.equals(depositItem.id)) {
                                        OfflineDepositListingFragment.sDepositItems.set(k, depositItem);
                                    }
                                }
                                offlineDepositListingFragment.adapter.notifyDataSetChanged();
                                offlineDepositListingFragment.updateTotals();
                            }
                        }
                    }
                } else {
                    this.fragment.activity.onBackPressed();
                    if (this.fragment.activity.fragmentStack != null) {
                        listingFragment = this.fragment.activity.fragmentStack.lastElement();
                        if (listingFragment instanceof OfflineDepositListingFragment) {
                            OfflineDepositListingFragment offlineDepositListingFragment2 = (OfflineDepositListingFragment) listingFragment;
                            if (offlineDepositListingFragment2.isAdded()) {
                                // The new item's id is the list size before the add, e.g. a list
                                // of 2 items gives id "2".
                                depositItem.id = "" + OfflineDepositListingFragment.sDepositItems.size();
                                OfflineDepositListingFragment.sDepositItems.add(depositItem);
                                offlineDepositListingFragment2.adapter.notifyDataSetChanged();
                                offlineDepositListingFragment2.updateTotals();
                            }
                        }
                    }
                }
                return;
            }
            // No listing screen in the stack: the mode, item and settlement data become the new
            // listing fragment's arguments, and the form is popped before the new fragment is
            // shown.
            int mode2 = this.fragment.mode;
            OfflineDepositListingFragment offlineDepositListingFragment3 = new OfflineDepositListingFragment();
            Bundle args = new Bundle();
            args.putInt(OfflineDepositListingFragment.MODE_KEY, mode2);
            if (!(bundle.getSerializable("DEPOITEM") == null)) {
                args.putSerializable("DEPOITEM", bundle.getSerializable("DEPOITEM"));
            }
            ArrayList<Parcelable> settlementDatas = bundle.getParcelableArrayList("SETTLEMENT_DATA");
            if (!(settlementDatas == null)) {
                args.putParcelableArrayList("SETTLEMENT_DATA", settlementDatas);
            }
            offlineDepositListingFragment3.setArguments(args);
            this.fragment.activity.onBackPressed();
            this.fragment.activity.showFragment(offlineDepositListingFragment3, -1, false);
            return;
        }
        // Each code set above maps to one message; code 0 never gets here because the valid path
        // returns.
        switch (control){
            case 1:
                fragment.showLoading("Please select a Pay Type. Thank you.");
                break;
            case 2:
                fragment.showLoading("Please fill in the Branch of Deposit Bank. Thank you.");
                break;
            case 3:
                fragment.showLoading("Please select a Bank In Date. Thank you.");
                break;
            case 4:
                fragment.showLoading("Please select a Bank In Time. Thank you.");
                break;
            case 5:
                fragment.showLoading("Insufficient data, please fill up all fields");
                break;
            case 6:
                fragment.showLoading("Please select a Drawee Bank. Thank you.");
                break;
            case 7:
                fragment.showLoading("Please select a Cheque Date. Thank you.");
                break;
            case 8:
                fragment.showLoading("Please fill in the Cheque Number. Thank you.");
                break;
            case 9:
                fragment.showLoading("Invalid Amount.");
                break;
            case 10:
                fragment.showLoading("Amount cannot be more than Trust Amount");
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for text that does not parse, so "abc", "0" and "-5" are all rejected and
     * "0.01" is accepted.
     */
    private static boolean isPositiveAmount(String text) {
        try {
            return Double.parseDouble(text) > 0.0d;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
