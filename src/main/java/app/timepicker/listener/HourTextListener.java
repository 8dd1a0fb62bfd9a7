/*
 * Builds a Timepoint from a candidate hour plus the `c_4` and `d` fields of the layout's `h`, may
 * adjust it, and returns the inverse of the owning dialog's `i` check with index 0.
 */
package app.timepicker.listener;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.RadialTextsView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

public class HourTextListener implements RadialTextsView.c_2 {

    public final RadialPickerLayout pickerLayout;
    public HourTextListener(RadialPickerLayout pickerLayout) {
        this.pickerLayout = pickerLayout;
    }

    @Override
    public boolean a(int value) {
        Timepoint toCheck = new Timepoint(value, pickerLayout.h.c_4, pickerLayout.h.d);
        // Both adjustments need `i` to be false, and `c()` returning 1 or 0 picks which one runs;
        // any other value skips both.
        if (!pickerLayout.i && pickerLayout.c() == 1) {
            toCheck.h();
        }
        if (!pickerLayout.i && pickerLayout.c() == 0) {
            toCheck.f();
        }
        return !((TimePickerDialog) pickerLayout.e).i(toCheck, 0);
    }
}
