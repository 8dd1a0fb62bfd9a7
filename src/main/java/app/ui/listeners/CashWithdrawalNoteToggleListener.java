/*
 * Toggles the withdrawal note section open and closed on each tap, with the fragment's
 * noteExpanded flag recording which state is shown now.
 */
package app.ui.listeners;

import android.text.Html;
import android.view.View;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.CashWithdrawalFragment;

public class CashWithdrawalNoteToggleListener implements View.OnClickListener {
    public final CashWithdrawalFragment fragment;

    public CashWithdrawalNoteToggleListener(CashWithdrawalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Expanding sets the heading text from the HTML note resource on every open. Collapsing
        // uses GONE, so neither view takes layout space while the note is closed.
        if (!fragment.noteExpanded) {
            fragment.noteExpanded = true;
            fragment.noteDetailHead.setVisibility(View.VISIBLE);
            fragment.noteDetailHead.setText(Html.fromHtml(fragment.getString(R.string.cashwithdrawal_note)));
            fragment.noteLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.noteExpanded = false;
            fragment.noteDetailHead.setVisibility(View.GONE);
            fragment.noteLayout.setVisibility(View.GONE);
        }
    }
}
