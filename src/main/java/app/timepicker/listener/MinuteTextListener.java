/*
 * Builds a Timepoint from the layout's `h.b`, the candidate minute and `h.d`, and returns true
 * exactly when the owning dialog's `i` check with index 1 returns false.
 */
package app.timepicker.listener;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.RadialTextsView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

public class MinuteTextListener implements RadialTextsView.c_2 {

    public final RadialPickerLayout pickerLayout;
    public MinuteTextListener(RadialPickerLayout pickerLayout) {
        this.pickerLayout = pickerLayout;
    }

    @Override
    public boolean a(int value) {
        Timepoint toCheck = new Timepoint(pickerLayout.h.b, value, pickerLayout.h.d);
        // Unlike the hour check, there is no adjustment step.
        return !((TimePickerDialog) pickerLayout.e).i(toCheck, 1);
    }
}
