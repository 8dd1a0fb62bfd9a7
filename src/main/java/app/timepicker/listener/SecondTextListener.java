/*
 * Builds a Timepoint from the layout's `h.b` and `h.c_4` plus the candidate second, and returns
 * true exactly when the owning dialog's `i` check with index 2 returns false.
 */
package app.timepicker.listener;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.RadialTextsView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

public class SecondTextListener implements RadialTextsView.c_2 {

    public final RadialPickerLayout pickerLayout;
    public SecondTextListener(RadialPickerLayout pickerLayout) {
        this.pickerLayout = pickerLayout;
    }

    @Override
    public boolean a(int value) {
        Timepoint toCheck = new Timepoint(pickerLayout.h.b, pickerLayout.h.c_4, value);
        // Index 2 follows the hour check's 0 and the minute check's 1.
        return !((TimePickerDialog) pickerLayout.e).i(toCheck, 2);
    }

}
