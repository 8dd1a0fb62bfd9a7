/*
 * Handles the reply that lists favourite groups on the market summary detail screen. A normal
 * reply is parsed into the fragment's detail object, whose groups become the fragment's rows. Each
 * row becomes an option in a radio list dialog, and a pick is passed to
 * MktSummaryGroupSelectListener. Any confirm dialog still showing is dismissed first, and the new
 * one is stored in the same field, so only the latest list is on screen.
 */
package app.ui.listeners;

import android.view.View;
import app.net.TradingApi;
import app.session.ResponseParser;
import app.ui.dialog.RadioListDialog;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.MktSummaryDetailListingFragment;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;

public class MktSummaryGroupListCallback implements TradingApi.TradingCallback {
    public final MktSummaryDetailListingFragment fragment;

    public MktSummaryGroupListCallback(MktSummaryDetailListingFragment fragment) {
        this.fragment = fragment;
    }

    public void onError(final Throwable error) {
        if (this.fragment.isAdded()) {
            // progressBar is used without a null check here, so it must be set whenever the
            // fragment is added.
            this.fragment.progressBar.setVisibility(View.GONE);
            if (error instanceof SocketTimeoutException) {
                this.fragment.showLoading(this.fragment.getString(R.string.connection_timeout));
            } else {
                this.fragment.activity.showNotice(this.fragment.getString(R.string.no_network));
            }
        }
    }

    public void onSuccess(String resp) {
        if (this.fragment.isAdded()) {
            this.fragment.progressBar.setVisibility(View.GONE);
            if (!resp.trim().equals("")) {
                if (resp.contains("SESSEXPD")) {
                    ResponseParser.getInstance(this.fragment.activity).parseSessionExpiry(resp);
                    this.fragment.activity.showSessionExpired();
                } else {
                    // rows takes the groups that parse left on detail, by reference.
                    this.fragment.detail.parse(resp);
                    fragment.rows = fragment.detail.groups;
                    if ((null != fragment.confirmDialog) && (fragment.confirmDialog.isShowing())) {
                        fragment.confirmDialog.dismiss();
                    }
                    // Existing groups, plus an "add new group" entry while fewer than 10 are listed
                    ArrayList<String[]> groupItems = new ArrayList<>();
                    // When rows is null the dialog still opens, with no options at all, not even
                    // the add entry.
                    if (null != fragment.rows) {
                        for (int i = 0; i < fragment.rows.size(); i++) {
                            Map<String, String> item = fragment.rows.get(i);
                            String[] data = new String[3];
                            data[0] = item.get("Name");
                            data[1] = item.get("ID");
                            // Each option is name, id and "0", with the third entry the same for
                            // every row.
                            data[2] = "0";
                            groupItems.add(data);
                        }
                        // The add entry appears only while fewer than 10 groups are listed: 9
                        // groups give 10 options, and 10 groups give 10 options without it.
                        if (groupItems.size() < 10) {
                            String[] data = new String[3];
                            data[0] = fragment.getString(R.string.add_new_fav_group);
                            // Id "-1" is the marker MktSummaryGroupSelectListener checks to open
                            // the new group dialog.
                            data[1] = "-1";
                            data[2] = "0";
                            groupItems.add(data);
                        }
                    }
                    fragment.confirmDialog = new RadioListDialog(fragment.activity, groupItems, new MktSummaryGroupSelectListener(fragment));
                    fragment.confirmDialog.show();
                }
            }
        }
    }

    public void onServerError(final String message) {
        if (this.fragment.isAdded()) {
            this.fragment.progressBar.setVisibility(View.GONE);
            this.fragment.showLoading(message);
        }

    }
}
