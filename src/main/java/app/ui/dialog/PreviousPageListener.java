/*
 * Back handler for MessageDialog's paged items. It steps index back, restores the Next label and
 * greys the back button once the first item is reached.
 */
package app.ui.dialog;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.briletia.msebroker.activities.R;

import app.session2.UiHelper;

public class PreviousPageListener implements View.OnClickListener {
    public final MessageDialog dialog;

    public PreviousPageListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // At index 0 nothing happens; from index 1 it shows item 0 and applies the unselected
        // colour.
        if ((dialog.index != dialog.items.size()) && (dialog.index != 0)) {
            dialog.index--;
            dialog.nextButton.setText("Next");
            dialog.showItem(dialog.index);
            if (dialog.index == 0) {
                dialog.index = 0;
                android.graphics.drawable.GradientDrawable drawable = ((GradientDrawable) dialog.backButton.getBackground());
                drawable.setColor(UiHelper.resolveThemeAttr(dialog.context, R.attr.unselected_indicator));
            }
        }
    }
}
