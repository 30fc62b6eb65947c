/*
 * Robolectric tests for the records list, category picking through the add button, the
 * running-timer notification and its Stop action, and RecordRepository.toggle. setUp sets a
 * GMT-offset zone where local time is noon to the minute, so records a few hours old stay on
 * today. Notifications are read from the shadow NotificationManager and row text straight from
 * list children. tap sends a down and an up event at a row's centre, because the lists react to
 * touches rather than item clicks.
 */
package nz.co.mitetia.timetracker.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.chart.RecordRepository;
import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.TestSupport;
import nz.co.mitetia.timetracker.provider.Contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {
    private static final long HOUR = 3600000L;
    /**
     * Records placed whole days back land on earlier calendar days, since now is near noon.
     */
    private static final long DAY = 24 * HOUR;

    /**
     * The application context is shared by the repository, the content resolver, preferences and
     * the notification lookup.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private TimeZone savedZone;
    private long now;

    /** A zone where it is about noon now, so that times a few hours back stay on today. */
    @Before
    public void setUp() {
        TestSupport.runTasksInline();
        savedZone = TimeZone.getDefault();
        now = System.currentTimeMillis();
        // now / 60000 % 1440 is the UTC minute of the day m, so (2880 - m) % 1440 - 720 is an
        // offset in [-720, 719] putting local time at noon. Example: m = 180 gives 540, so
        // GMT+09:00, and 03:00 becomes 12:00. m = 1000 gives -280, so GMT-04:40.
        int minutes = (int) ((2880 - now / 60000 % 1440) % 1440) - 720;
        // Locale.US keeps the digits ASCII, producing a form like GMT+09:00 that
        // TimeZone.getTimeZone accepts; sign and magnitude are split because the hour and minute
        // fields must be unsigned.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d",
                minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void recordsListShowsDaysRunningAndEndedRecordsAndOpensOne() {
        RecordsActivity activity = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        TestSupport.idle();
        View empty = activity.findViewById(android.R.id.empty);
        // With no records, only the empty view is shown.
        assertEquals(View.VISIBLE, empty.getVisibility());

        long work = TestSupport.insertCategory("Work", "#3366CC");
        long play = TestSupport.insertCategory("Play", "#CC3333");
        // The records are Play three days back for 10 minutes, Work yesterday for 1.5 hours, Play
        // from 3 to 2.5 hours ago, and Work running since an hour ago.
        TestSupport.insertRecord(play, now - 3 * DAY, now - 3 * DAY + 600000L);
        TestSupport.insertRecord(work, now - DAY, now - DAY + HOUR + HOUR / 2);
        TestSupport.insertRecord(play, now - 3 * HOUR, now - 2 * HOUR - HOUR / 2);
        long running = TestSupport.insertRecord(work, now - HOUR, 0);
        // The open list picks up the inserts without being rebuilt.
        TestSupport.idle();

        assertEquals(View.GONE, empty.getVisibility());
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Three day headers plus four records, newest first, make seven rows.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Today", text(list, 0, 0));
        // A running record shows its start and "Now" joined by an en dash, with the chronometer
        // visible in place of the total.
        assertEquals(DateUtils.formatDateTime(context, now - HOUR, DateUtils.FORMAT_SHOW_TIME)
                + " \u2013 Now", text(list, 1, R.id.range));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.chronometer).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.total).getVisibility());
        // Totals under an hour show minutes:seconds; longer ones add hours, as in 1:30:00.
        assertEquals("30:00", text(list, 2, R.id.total));
        assertEquals("Yesterday", text(list, 3, 0));
        assertEquals("1:30:00", text(list, 4, R.id.total));
        // Days before yesterday are headed by their formatted date.
        assertEquals(new SimpleDateFormat("EEE, LLL dd, yyyy", Locale.getDefault())
                .format(new Date(now - 3 * DAY)), text(list, 5, 0));
        assertEquals("10:00", text(list, 6, R.id.total));

        // Tapping a header starts nothing; tapping a record opens its detail with the record id
        // and its category colour.
        tap(list, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(list, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(running, detail.getLongExtra("extra_record_id", -1));
        assertEquals(Color.parseColor("#3366CC"), detail.getIntExtra("extra_transition_color", 0));
    }

    @Test
    public void addButtonTogglesPickedCategoriesAndMenuOpensScreens() {
        TestSupport.insertCategory("Work", "#3366CC");
        TestSupport.insertCategory("Play", "#CC3333");
        RecordsActivity activity = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(android.R.id.list);

        // Round 0 starts both picked categories and round 1 stops them, so each row's total goes
        // from hidden to shown.
        for (int round = 0; round < 2; round++) {
            activity.findViewById(R.id.add_record_fab).performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(CategoriesActivity.class.getName(), open.getComponent().getClassName());
            CategoriesActivity categories =
                    Robolectric.buildActivity(CategoriesActivity.class, open).setup().get();
            TestSupport.idle();
            RecyclerView rows = categories.findViewById(android.R.id.list);
            tap(rows, 1);
            tap(rows, 2);
            Toolbar toolbar = categories.findViewById(R.id.app_bar);
            // The toggle action is visible once categories are picked.
            assertTrue(toolbar.getMenu().findItem(R.id.action_toggle).isVisible());
            toolbar.getMenu().performIdentifierAction(R.id.action_toggle, 0);
            // The toast counts the toggled timers, and the picker then finishes.
            assertEquals("2 timers started or stopped", ShadowToast.getTextOfLatestToast());
            assertTrue(categories.isFinishing());
            TestSupport.idle();

            // One Today header plus the two records; stopping a record does not add rows.
            assertEquals(3, list.getAdapter().getItemCount());
            for (int row = 1; row < 3; row++) {
                int shown = list.getChildAt(row).findViewById(R.id.total).getVisibility();
                assertEquals(round == 0 ? View.INVISIBLE : View.VISIBLE, shown);
            }
            // Two running timers share a single notification; after stopping, none remains.
            assertEquals(round == 0 ? 1 : 0, notifications().size());
        }
        // The stopped record ran for well under a minute, so its total begins with zero minutes.
        assertTrue(text(list, 1, R.id.total).startsWith("00:"));

        int[] items = {R.id.action_stats, R.id.action_settings, R.id.action_edit_categories};
        Class<?>[] screens = {StatsActivity.class, SettingsActivity.class, CategoriesActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Screens opened from the menu carry no toggle extra, unlike the ones opened from the
            // add button.
            assertFalse(started.hasExtra("extra_toggle_records"));
        }
    }

    @Test
    public void notificationEndActionEndsTheRunningRecord() {
        long work = TestSupport.insertCategory("Work", "#3366CC");
        long play = TestSupport.insertCategory("Play", "#CC3333");
        // Started 1.5 hours ago, so the start time still falls on today.
        long start = now - HOUR - HOUR / 2;
        TestSupport.insertRecord(work, start, 0);
        ActivityController<RecordsActivity> controller =
                Robolectric.buildActivity(RecordsActivity.class).setup();
        TestSupport.idle();

        Notification notification = notifications().get(0);
        assertEquals("Work", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Running since " + clock(start),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        // The notification time is the record's start, which the chronometer counts from.
        assertEquals(start, notification.when);
        assertEquals("Stop", notification.actions[0].title.toString());

        // Delivering the Stop action's intent to the live activity ends the record.
        controller.newIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        TestSupport.idle();
        assertEquals("Timer started or stopped", ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());
        assertEquals(0, new RecordRepository(context).getActive().size());
        RecyclerView list = controller.get().findViewById(android.R.id.list);
        // Row 1 now shows its total, meaning the record has ended.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.total).getVisibility());

        // Two running timers: the count as title and the names as text.
        TestSupport.insertRecord(work, now - HOUR, 0);
        TestSupport.insertRecord(play, now - HOUR / 2, 0);
        notification = notifications().get(0);
        assertEquals("2 timers running", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Work, Play", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notificationEndActionStartingTheListEndsTheRecordOnce() {
        long work = TestSupport.insertCategory("Work", "#3366CC");
        TestSupport.insertRecord(work, now - HOUR, 0);
        Intent stop = shadowOf(notifications().get(0).actions[0].actionIntent).getSavedIntent();

        // Here the Stop intent launches the list instead of reaching a live instance.
        ActivityController<RecordsActivity> controller =
                Robolectric.buildActivity(RecordsActivity.class, stop).setup();
        TestSupport.idle();
        assertEquals("Timer started or stopped", ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());
        assertEquals(0, new RecordRepository(context).getActive().size());

        // Recreating keeps the same launch intent, and the active count must stay zero afterwards.
        controller.recreate();
        TestSupport.idle();
        assertEquals(0, new RecordRepository(context).getActive().size());
    }

    @Test
    public void notificationTextByStartDayAndNoneWhenTurnedOff() {
        long work = TestSupport.insertCategory("Work", "#3366CC");
        long record = TestSupport.insertRecord(work, now - DAY, 0);
        // A start on the previous day is shown as its clock time plus " yesterday".
        assertEquals("Running since " + clock(now - DAY) + " yesterday", notificationText());

        // Deleting the only running record removes the notification.
        context.getContentResolver().delete(Contract.Records.buildUri(record), null, null);
        assertTrue(notifications().isEmpty());
        TestSupport.insertRecord(work, now - 3 * DAY, 0);
        // Starts further back show only a day-month date.
        assertEquals("Running since " + new SimpleDateFormat("dd-MMM", Locale.getDefault())
                .format(new Date(now - 3 * DAY)), notificationText());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_show_notifications", false).commit();
        // With the preference off, a new running record posts nothing.
        TestSupport.insertRecord(work, now - HOUR, 0);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void toggleEndsRunningRecordsWithTheirDurationAndStartsOthers() {
        long work = TestSupport.insertCategory("Work", "#3366CC");
        long play = TestSupport.insertCategory("Play", "#CC3333");
        TestSupport.insertRecord(work, now - HOUR, 0);
        RecordRepository repository = new RecordRepository(context);

        // The ordered set makes the durations come back in the order the ids were given.
        List<Long> durations = repository.toggle(new LinkedHashSet<>(Arrays.asList(work, play)));
        assertEquals(2, durations.size());
        // Work had run for about an hour and is ended; Play was not running, so it is started and
        // reports 0.
        assertTrue(durations.get(0) >= HOUR && durations.get(0) < HOUR + 60000L);
        assertEquals(0L, (long) durations.get(1));
        assertFalse(repository.isRunning(work));
        assertTrue(repository.isRunning(play));
    }

    private static String clock(long time) {
        // The pattern matches the clock time used in the notification text.
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(time));
    }

    private String notificationText() {
        return notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private List<Notification> notifications() {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static String text(RecyclerView list, int row, int id) {
        View view = list.getChildAt(row);
        // An id of 0 reads the row view itself, which is how day headers are read.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    /** A tap on a row as the list's touch listener sees it. */
    private static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        // Down and up are 50 ms apart at the same point, so they form a tap rather than a long
        // press or a scroll.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
