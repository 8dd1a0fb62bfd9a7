package app.ui.dialog;

import java.util.List;

import sensor.SelectionListener;

/**
 * OptionListDialog's rows: a picked row's position and values go to the dialog's listener, which
 * closes the dialog itself when it is done.
 */
public class OptionClickListener implements SelectionListener {
    public final OptionListDialog dialog;

    public OptionClickListener(OptionListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSelectionChanged(int position, List<String[]> options) {
        if (dialog.listener != null) {
            dialog.listener.onItemSelected(position, options.get(position));
        }
    }
}
