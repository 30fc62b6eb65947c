/*
 * Tests the record editor in Robolectric. setUp fixes the zone to Asia/Kolkata and inserts Work
 * and Play categories. It also inserts one Work record from 10:00 to 11:00 local time on 10 March
 * 2020, then opens RecordsActivity and taps row 1 to start RecordDetailActivity. Tests read the
 * shown dates and times through shown(), drive the date and time pickers, category spinner,
 * toolbar menu and dialogs. Saved results are checked through RecordRepository and the records
 * list, and tearDown restores the default zone.
 */
package nz.co.mitetia.timetracker.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import app.chart.RecordRepository;
import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.TestSupport;
import nz.co.mitetia.timetracker.ui.widget.TimePickerDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailActivityTest {
    /**
     * Captured before setUp replaces the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private RecordsActivity list;
    private RecordDetailActivity detail;
    private long recordId;
    private long play;

    @Before
    public void setUp() {
        TestSupport.runTasksInline();
        // Kolkata stays at +5:30 with no daylight saving, so the expected wall-clock strings do
        // not depend on the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        long work = TestSupport.insertCategory("Work", "#3366CC");
        play = TestSupport.insertCategory("Play", "#CC3333");
        Calendar start = Calendar.getInstance();
        // set() leaves the milliseconds from getInstance() in place, so the start may carry
        // sub-second time; the shown times only go down to seconds.
        start.set(2020, Calendar.MARCH, 10, 10, 0, 0);
        recordId = TestSupport.insertRecord(work, start.getTimeInMillis(), start.getTimeInMillis() + 3600000L);
        open();
    }

    /**
     * Builds a fresh records list each time and opens the record shown at row 1. The editor is
     * started from the intent the tap produced.
     */
    private void open() {
        list = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        TestSupport.idle();
        View row = ((RecyclerView) list.findViewById(android.R.id.list)).getChildAt(1);
        assertTrue(list.onItemTap(row, 1));
        list.onItemActivated(row, 1);
        detail = Robolectric.buildActivity(RecordDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TestSupport.idle();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private String text(int id) {
        View view = detail.findViewById(id);
        // Hidden views read as empty, so a cleared end shows as blanks in shown().
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    /**
     * Joins start, end and the clear button's text, for example "Tue, Mar 10, 2020 10:00:00 AM -
     * Tue, Mar 10, 2020 11:00:00 AM, Clear end time".
     */
    private String shown() {
        return text(R.id.date_start) + " " + text(R.id.time_start) + " - " + text(R.id.date_end)
                + " " + text(R.id.time_end) + ", " + text(R.id.date_clear);
    }

    private int toolbarColor() {
        return ((ColorDrawable) detail.findViewById(R.id.app_bar).getBackground()).getColor();
    }

    private boolean menu(int id) {
        // Returns whether the menu handled the action.
        return ((Toolbar) detail.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Only the day is chosen; year and month are always March 2020.
     */
    private void pickDate(int view, int day) {
        detail.findViewById(view).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2020, Calendar.MARCH, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        TestSupport.idle();
    }

    /**
     * Returns the latest alert's message, or null if it is no longer showing. It dismisses the
     * dialog in both cases so a later check does not see it again.
     */
    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
        dialog.dismiss();
        return message;
    }

    @Test
    public void showsRecordThenSavesNewCategoryAndTimeToTheList() {
        assertEquals("Tue, Mar 10, 2020 10:00:00 AM - Tue, Mar 10, 2020 11:00:00 AM, Clear end time", shown());
        Spinner spinner = detail.findViewById(R.id.app_bar_category_spinner);
        assertEquals("Work", ((TextView) spinner.getSelectedView()).getText());
        // The stored "#3366CC" as an opaque ARGB int.
        assertEquals(0xff3366cc, toolbarColor());
        Toolbar toolbar = detail.findViewById(R.id.app_bar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_delete).isVisible());

        detail.findViewById(R.id.time_start).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Typing 9, 3, 0, 0, 0 then AM on the picker's keys sets 9:30:00 AM.
        for (String label : new String[]{"9", "3", "0", "0", "0", "AM"}) {
            press(picker.getWindow().getDecorView(), label);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Tue, Mar 10, 2020 9:30:00 AM - Tue, Mar 10, 2020 11:00:00 AM, Clear end time", shown());
        assertTrue(detail.hasChanges());
        // Position 0 is Play, as the toolbar turning Play's colour confirms.
        spinner.setSelection(0);
        TestSupport.idle();
        assertEquals(0xffcc3333, toolbarColor());

        assertTrue(menu(R.id.action_save));
        TestSupport.idle();
        assertEquals("Record updated", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        RecyclerView records = list.findViewById(android.R.id.list);
        // The list must be measured and laid out again for its rows to exist as children after the
        // data change.
        records.measure(0, 0);
        records.layout(0, 0, 1000, 2000);
        View row = records.getChildAt(1);
        assertTrue(((TextView) row.findViewById(R.id.range)).getText().toString().startsWith("9:30"));
        // 9:30 to 11:00 gives the total 1:30:00.
        assertEquals("1:30:00", ((TextView) row.findViewById(R.id.total)).getText().toString());
        assertEquals(play, new RecordRepository(detail).getRecord(recordId).getCategoryId());
    }

    @Test
    public void deleteAsksThenRemovesTheRecord() {
        assertTrue(menu(R.id.action_delete));
        // The confirmation asks first; the negative button leaves the record and the editor in
        // place.
        assertEquals("Delete this record?", dialogMessage());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(detail.isFinishing());

        menu(R.id.action_delete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Record deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertNull(new RecordRepository(detail).getRecord(recordId));
        // The only record is gone, so the list has no rows.
        assertEquals(0, ((RecyclerView) list.findViewById(android.R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void closeWithChangesAsksToDiscardAndSaveWithoutChangesJustCloses() {
        // The close button is taken to be the toolbar's second child.
        View close = ((ViewGroup) detail.findViewById(R.id.app_bar)).getChildAt(1);
        detail.findViewById(R.id.date_clear).performClick();
        // The second click adds an end back, set to today, which counts as a change.
        detail.findViewById(R.id.date_clear).performClick();
        assertEquals("Today", text(R.id.date_end));
        close.performClick();
        assertEquals("Discard your changes?", dialogMessage());
        // The positive button keeps editing, and the negative button discards.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(detail.isFinishing());
        close.performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(detail.isFinishing());
        // The cleared end was never saved, so the stored end is still non-zero.
        assertNotEquals(0, new RecordRepository(detail).getRecord(recordId).getAdjustedEnd());

        open();
        Spinner spinner = detail.findViewById(R.id.app_bar_category_spinner);
        spinner.setSelection(0);
        TestSupport.idle();
        assertTrue(detail.hasChanges());
        // Going back to Work undoes the change, so the save below finishes without writing
        // anything or showing a toast.
        spinner.setSelection(1);
        TestSupport.idle();
        menu(R.id.action_save);
        assertTrue(detail.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search for the first TextView whose text equals the label, which is then
     * clicked. If that click reports false, the search moves on to the next sibling.
     */
    private static boolean press(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (press(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void datesOutOfOrderAreRefusedAndClearingTheEndMakesItRunning() {
        // A start of 11 March would fall after the 11:00 end on 10 March, so it is refused with a
        // dialog.
        pickDate(R.id.date_start, 11);
        assertEquals("The start can't be after the end.", dialogMessage());
        pickDate(R.id.date_end, 9);
        assertEquals("The end can't be before the start.", dialogMessage());
        // Both refused picks leave the shown times unchanged and record no change.
        assertEquals("Tue, Mar 10, 2020 10:00:00 AM - Tue, Mar 10, 2020 11:00:00 AM, Clear end time", shown());
        assertFalse(detail.hasChanges());
        // equal start and end are accepted
        detail.setDate(false, detail.editedRecord.getAdjustedStart());
        // After these calls the end reads 10:00, as the check below shows, so start and end are
        // equal.
        detail.setDate(true, detail.editedRecord.getAdjustedEnd());
        assertNull(dialogMessage());
        pickDate(R.id.date_end, 11);
        assertNull(dialogMessage());
        // Only the end date moves, so the end keeps the 10:00 time it was given above.
        assertEquals("Tue, Mar 10, 2020 10:00:00 AM - Wed, Mar 11, 2020 10:00:00 AM, Clear end time", shown());

        detail.findViewById(R.id.date_clear).performClick();
        // Clearing hides the end date and time, and the button switches to "Add end time".
        assertEquals("Tue, Mar 10, 2020 10:00:00 AM -  , Add end time", shown());
        // With no end there is nothing to be out of order with, so a later start is accepted.
        pickDate(R.id.date_start, 12);
        assertEquals("Thu, Mar 12, 2020 10:00:00 AM -  , Add end time", shown());
        menu(R.id.action_save);
        // A saved record without an end is stored with end 0, which marks it as running.
        assertEquals(0, new RecordRepository(detail).getRecord(recordId).getAdjustedEnd());
    }
}
