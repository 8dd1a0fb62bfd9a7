/*
 * Shows each dialog on a Robolectric activity, clicks its buttons or list row directly and checks
 * what reaches the listener. Every listener appends a tag to the shared calls list, and each test
 * compares that list, in order, against what its clicks should produce, so a click that fires
 * twice or fires the wrong callback changes the list.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;

import app.session2.UiHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogButtonsViewsTest {

    /**
     * setup() takes the activity through create, start and resume, so it can host a shown dialog;
     * JUnit builds a new test instance, and with it a new activity, for each test method.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * Also per test instance, so it starts empty in every test; the PIN test's size check of 0
     * depends on that.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void primeFontCache() {
        // The test build carries no assets, so the dialogs' font comes from UiHelper's cache.
        UiHelper.robotoMediumFont = Typeface.DEFAULT;
    }

    @Test
    public void confirmationAndNoticeButtonsReachTheirListenersAndClose() {
        ConfirmationDialog confirm = new ConfirmationDialog(activity, new ConfirmationDialog.ConfirmationListener() {
            @Override public void onConfirm() { calls.add("confirm"); }
            @Override public void onCancel() { calls.add("cancel"); }
        });
        confirm.show();
        // The click records "confirm" and closes the dialog, so the dialog is shown again before
        // the negative button is tried.
        confirm.positiveButton.performClick();
        assertFalse(confirm.isShowing());
        confirm.show();
        confirm.negativeButton.performClick();

        NoticeDialog notice = new NoticeDialog(activity);
        // The listener is a field here rather than a constructor argument, so it must be assigned
        // before the OK click.
        notice.listener = new NoticeDialog.NoticeListener() {
            @Override public void onOk() { calls.add("ok"); }
        };
        notice.show();
        notice.okButton.performClick();
        assertFalse(notice.isShowing());
        assertEquals(Arrays.asList("confirm", "cancel", "ok"), calls);
    }

    @Test
    public void pinDialogHandsOnlyAGivenPinToItsCallback() {
        LoadingDialog pin = new LoadingDialog(activity, new LoadingDialog.OrderCallback() {
            @Override public void onSuccess(String p) { calls.add(p); }
        });
        pin.show();
        // With the PIN field left empty, the click records nothing.
        pin.okButton.performClick();
        assertEquals(0, calls.size());
        pin.pinInput.setText("1234");
        pin.okButton.performClick();
        assertEquals(Arrays.asList("1234"), calls);
        assertFalse(pin.isShowing());
    }

    @Test
    public void optionRowReachesTheListenerWithItsValues() {
        List<String[]> items = new ArrayList<>();
        items.add(new String[]{"Classic", "0", "0"});
        items.add(new String[]{"Floating", "1", "0"});
        OptionListDialog dialog = new OptionListDialog(3, activity, items, new OptionListDialog.OptionListener() {
            @Override public void onItemSelected(int position, String[] value) { calls.add(position + ":" + value[0]); }
            @Override public void onInputSubmitted(String input) { }
        });
        dialog.show();
        // The row for position 1 is built straight from the adapter, so no layout pass is needed;
        // clicking its radio button hands position 1 and the "Floating" array to onItemSelected,
        // which records "1:Floating".
        dialog.adapter.getView(1, null, dialog.listView)
                .findViewById(com.briletia.msebroker.activities.R.id.custom_dialog_list_view_item_radio_btn).performClick();
        assertEquals(Arrays.asList("1:Floating"), calls);
    }
}
