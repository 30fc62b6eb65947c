/*
 * Tests for TimePickerDialog's keypad entry. Digits fill the display from the right. Keys that
 * cannot lead to a valid time are disabled. OK is enabled only once AM or PM is picked, and the
 * callback receives hour, minute and second with the hour in 24-hour form. press types a key
 * string and returns the enabled keys followed by the display. find locates keypad buttons by
 * label prefix in a 4 by 3 grid, with an empty label meaning backspace.
 */
package nz.co.mitetia.timetracker.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.TestSupport;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogTest {
    /**
     * Each accepted time is appended as hour:minute:second, so the final list shows the
     * conversions in order.
     */
    private final List<String> set = new ArrayList<>();
    private TimePickerDialog dialog;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new TimePickerDialog(activity, (h, m, s) -> set.add(h + ":" + m + ":" + s));
        dialog.show();
    }

    /** Presses the labelled keys ("<" is backspace), then lists the enabled keys and the display. */
    private String press(String keys) {
        for (char key : keys.toCharArray()) {
            find(key == '<' ? "" : String.valueOf(key)).performClick();
        }
        StringBuilder enabled = new StringBuilder();
        // The result lists enabled keys in this fixed order, with K added when OK is enabled, then
        // the display after a space.
        for (String key : "0123456789AP<".split("")) {
            if (find(key.equals("<") ? "" : key).isEnabled()) {
                enabled.append(key);
            }
        }
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()) {
            enabled.append("K");
        }
        return enabled + " " + ((TextView) dialog.findViewById(R.id.entered_time)).getText();
    }

    private View find(String label) {
        if (label.isEmpty()) {
            return dialog.findViewById(R.id.btn_backspace);
        }
        ViewGroup pad = dialog.findViewById(R.id.content_container);
        for (int row = 0; row < 4; row++) {
            for (int i = 0; i < 3; i++) {
                Button b = (Button) ((ViewGroup) pad.getChildAt(row)).getChildAt(i);
                // Matching by prefix returns the first button in row order whose text begins with
                // the label.
                if (b.getText().toString().startsWith(label)) {
                    return b;
                }
            }
        }
        // Asking for a label that no button carries fails the test.
        throw new AssertionError(label);
    }

    private void ok() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void okOnlyOnceAmOrPmIsChosenAndTwelveAndPmAreConverted() {
        assertEquals("123456789 –– : –– : ––", press(""));
        // After a 1, only 0 to 5 may follow, since the next digit becomes tens of seconds.
        assertEquals("012345< –– : –– : –1", press("1"));
        assertEquals("0123456789< –– : –1 : 23", press("23"));
        // 1:23:00 or 12:30:0?
        assertEquals("0123456789AP< –1 : 23 : 00", press("00"));
        // Choosing AM enables OK; the result is 1:23:00 AM, reported as 1:23:0.
        assertEquals("0123456789AP<K –1 : 23 : 00", press("A"));
        ok();
        assertEquals("0123456789AP< –1 : 23 : 00", press("<"));
        // Backspace and then 0 turn the digits into 12:30:00, which is complete, so only AM, PM
        // and backspace remain enabled.
        assertEquals("AP< 12 : 30 : 00", press("0"));
        // 12:30 PM is reported as 12:30:0; replacing PM with AM then gives 12:30 AM, reported as
        // 0:30:0.
        press("P");
        ok();
        press("<A");
        ok();
        assertEquals("[1:23:0, 12:30:0, 0:30:0]", set.toString());
    }

    @Test
    public void impossibleTimesAreRefused() {
        // 9 is the hour: tens of minutes follow
        assertEquals("012345< – : –– : –9", press("9"));
        assertEquals("012345< – : –9 : 35", press("35"));
        // 9:35:55 is complete, so only AM, PM and backspace stay enabled.
        assertEquals("AP< 9 : 35 : 55", press("55"));
        // 15 is no hour: 1:57:??
        assertEquals("012345< – : –1 : 57", press("<<<<<157"));
        // 1:23:7? cannot be: 12:37:?
        assertEquals("012345< –– : 12 : 37", press("<<<1237"));
        // 1:23:70 cannot be: no AM/PM yet
        assertEquals("0123456789< –1 : 23 : 70", press("0"));
    }
}
