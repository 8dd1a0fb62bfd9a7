/*
 * Forward handler for MessageDialog's paged items. It steps index forward, labels the button Done
 * on the last item and colours the back button as active; pressing Done dismisses the dialog.
 */
package app.ui.dialog;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.briletia.msebroker.activities.R;

import app.session2.UiHelper;

public class NextPageListener implements View.OnClickListener {
    public final MessageDialog dialog;

    public NextPageListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if(dialog.nextButton.getText().toString().equals("Done")) {
            dialog.dismiss();
        }
        // Example with 3 items: from index 1 it shows item 2 and relabels the button Done. A press
        // on Done fails this test, so only the dismiss above runs.
        if ((dialog.index < dialog.items.size()-1) && (!dialog.nextButton.getText().toString().equals("Done"))) {
            dialog.index++;
            dialog.nextButton.setText("Next");
            dialog.showItem(dialog.index);
            if (dialog.index == dialog.items.size()-1) {
                dialog.nextButton.setText("Done");
            }
            android.graphics.drawable.GradientDrawable drawable = ((GradientDrawable) dialog.backButton.getBackground());
            drawable.setColor(UiHelper.resolveThemeAttr(dialog.context, R.attr.header_bar_color));
        }
    }
}
