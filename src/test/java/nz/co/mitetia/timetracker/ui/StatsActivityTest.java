/*
 * Robolectric tests for the statistics screen. The screen plots hours per time bucket as one
 * CategorySeries per category on graphView. A spinner picks the date range, and a list of category
 * rows filters which series are shown. Loading runs as two queued tasks, one for categories and
 * one for records, followed by an aggregation task. Tests that override the AsyncTask executor run
 * these by hand to check that completion order does not matter, that stopping cancels the
 * aggregation, and that a new range replaces a pending one. setUp fixes the zone and locale so
 * that today and yesterday always share a week.
 */
package nz.co.mitetia.timetracker.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.Series;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.chart.CategorySeries;
import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {
    /**
     * One hour in milliseconds; bucket values are asserted in hours.
     */
    private static final long HOUR = 3600000L;
    /**
     * Both are captured at construction, before setUp changes them, so tearDown can restore the
     * process-wide defaults.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private long now;
    private Calendar today;

    /** A zone where it is noon now, and a week that does not start today, so yesterday is in it. */
    @Before
    public void setUp() {
        TestSupport.runTasksInline();
        now = System.currentTimeMillis();
        // The offset makes local time exactly noon. Example: if now is 03:00 UTC, floorMod(12h -
        // 3h, 24h) = 9h, giving 12:00. If now is 18:00 UTC, floorMod(-6h, 24h) = 18h.
        long offset = Math.floorMod(12 * HOUR - now, 24 * HOUR);
        // Offsets above 12h are folded to negative, so 18h becomes -6h (18:00 - 6h = 12:00),
        // keeping the offset within ±12h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 12 * HOUR ? offset - 24 * HOUR : offset), "Noon"));
        today = Calendar.getInstance();
        // A US week starts on Sunday and a UK week on Monday. On a Sunday the UK locale makes
        // today the seventh day; on any other day the US locale is used. Either way today is not
        // the first day, so day - 1 below is always valid.
        Locale.setDefault(today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? Locale.UK : Locale.US);
        // Rebuilt so the Calendar picks up the new locale's first day of week.
        today = Calendar.getInstance();
        // Now is exactly local noon, so now - 12h is today's midnight, the origin for the records
        // below.
        today.setTimeInMillis(now - 12 * HOUR);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * Returns the y values of the series with that id in x order across its full x range, or null
     * if no series has that id.
     */
    private static double[] values(StatsActivity activity, long id) {
        for (Series<?> s : activity.graphView.getSeries()) {
            CategorySeries series = (CategorySeries) s;
            if (series.getId() == id) {
                List<Double> ys = new ArrayList<>();
                Iterator<DataPoint> it = series.getValues(series.getLowestValueX(), series.getHighestValueX());
                while (it.hasNext()) {
                    ys.add(it.next().getY());
                }
                double[] out = new double[ys.size()];
                for (int i = 0; i < out.length; i++) {
                    out[i] = ys.get(i);
                }
                return out;
            }
        }
        return null;
    }

    private static void tap(StatsActivity activity, int position) {
        View row = ((RecyclerView) activity.findViewById(android.R.id.list)).getChildAt(position);
        // onItemTap decides whether onItemActivated follows, which mirrors how the list delivers a
        // tap; idle then lets the re-plot finish.
        if (activity.onItemTap(row, position)) {
            activity.onItemActivated(row, position);
        }
        TestSupport.idle();
    }

    private static double maxY(StatsActivity activity) {
        // With false, the current viewport top is read; the tests check it for each choice of
        // shown series.
        return activity.graphView.getViewport().getMaxY(false);
    }

    @Test
    public void plotsHoursPerBucketFollowsRangeAndSelectionAndKeepsThemOnRecreate() {
        long work = TestSupport.insertCategory("Work", "#3366CC");
        long play = TestSupport.insertCategory("Play", "#CC3333");
        long midnight = today.getTimeInMillis();
        // From 22:00 yesterday to 02:00 today, so two hours fall in each of the two day buckets.
        TestSupport.insertRecord(work, midnight - 2 * HOUR, midnight + 2 * HOUR);
        // 08:00 to 09:30 adds 1.5 hours to today's 2, giving 3.5.
        TestSupport.insertRecord(work, midnight + 8 * HOUR, midnight + 9 * HOUR + HOUR / 2);
        // Play has run since 11:30, so today's value is at least 0.5 and grows slightly while the
        // test runs.
        TestSupport.insertRecord(play, now - HOUR / 2, 0);

        ActivityController<StatsActivity> controller = Robolectric.buildActivity(StatsActivity.class).setup();
        TestSupport.idle();
        StatsActivity activity = controller.get();
        Spinner spinner = activity.findViewById(R.id.app_bar_section_spinner);
        assertEquals("This week", ((TextView) spinner.getSelectedView()).getText().toString());
        assertTrue(activity.graphView.getSeriesHelper().isDataLoaded());
        assertEquals(2, activity.graphView.getSeries().size());

        // Day buckets from the week's first day to today; yesterday 22:00-02:00 is split.
        int day = (today.get(Calendar.DAY_OF_WEEK) - today.getFirstDayOfWeek() + 7) % 7;
        double[] workHours = values(activity, work);
        assertEquals(day + 1, workHours.length);
        assertEquals(2.0, workHours[day - 1], 1e-6);
        assertEquals(3.5, workHours[day], 1e-6);
        double[] playHours = values(activity, play);
        assertTrue(playHours[day] >= 0.5 && playHours[day] < 0.6);
        assertEquals(0.0, playHours[day - 1], 0);
        // With 3.5 as the highest value the axis top is 4.0; later, Play alone gives 0.75 and no
        // series gives 1.0.
        assertEquals(4.0, maxY(activity), 0);
        // The label for today's bucket ends with its day of month on a new line.
        assertTrue(activity.graphView.formatLabel(day, true).endsWith("\n" + today.get(Calendar.DAY_OF_MONTH)));
        // Y labels show hours as hours:minutes, so 3.5 becomes 3:30.
        assertEquals("3:30", activity.graphView.formatLabel(3.5, false));

        // Rows: 0 "All categories", 1 Play, 2 Work.
        tap(activity, 2);
        assertEquals(1, activity.graphView.getSeries().size());
        assertEquals(0.75, maxY(activity), 0);
        tap(activity, 2);
        assertEquals(2, activity.graphView.getSeries().size());
        assertEquals(4.0, maxY(activity), 0);
        // Tapping "All categories" clears every series; tapping it again shows all of them and
        // leaves that row activated.
        tap(activity, 0);
        assertEquals(0, activity.graphView.getSeries().size());
        assertEquals(1.0, maxY(activity), 0);
        tap(activity, 0);
        assertEquals(2, activity.graphView.getSeries().size());
        assertTrue(((RecyclerView) activity.findViewById(android.R.id.list)).getChildAt(0).isActivated());

        // This year in month buckets.
        spinner.setSelection(2);
        TestSupport.idle();
        assertTrue(activity.graphView.getSeriesHelper().isDataLoaded());
        int month = today.get(Calendar.MONTH);
        playHours = values(activity, play);
        // There is one bucket per month from January to this month, but never fewer than two, so
        // in January the length is 2.
        assertEquals(Math.max(month + 1, 2), playHours.length);
        assertTrue(playHours[month] >= 0.5 && playHours[month] < 0.6);

        tap(activity, 2);
        // Work was hidden just before recreate; afterwards the year range, the Play-only selection
        // and its 0.75 top are all restored.
        controller.recreate();
        TestSupport.idle();
        activity = controller.get();
        assertEquals(2, activity.graphView.getDateRange().getIndex());
        assertEquals("This year", ((TextView) ((Spinner) activity.findViewById(R.id.app_bar_section_spinner))
                .getSelectedView()).getText().toString());
        assertEquals(1, activity.graphView.getSeries().size());
        assertEquals(play, ((CategorySeries) activity.graphView.getSeries().get(0)).getId());
        assertEquals(0.75, maxY(activity), 0);
    }

    /** The records may load before the categories; leaving the screen cancels the aggregation. */
    @Test
    public void aggregatesWhicheverLoadEndsFirstAndStopCancelsIt() {
        // A single hour that ended an hour ago gives the aggregation something to compute.
        TestSupport.insertRecord(TestSupport.insertCategory("Work", "#3366CC"), now - 2 * HOUR, now - HOUR);
        List<Runnable> queue = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queue::add);
        ActivityController<StatsActivity> controller = Robolectric.buildActivity(StatsActivity.class).setup();
        TestSupport.idle();
        StatsActivity activity = controller.get();
        // The two queued loads are the categories first and the records second.
        assertEquals(2, queue.size());
        // Running the records before the categories checks that the aggregation starts whichever
        // load ends last.
        queue.remove(1).run(); // the records
        TestSupport.idle();
        queue.remove(0).run(); // the categories
        TestSupport.idle();
        // The single remaining task is the aggregation, held until after the screen stops.
        assertEquals(1, queue.size());

        controller.pause().stop();
        // The aggregation runs after stop, yet no data is loaded and no series is shown, so
        // stopping cancelled it.
        queue.remove(0).run();
        TestSupport.idle();
        assertFalse(activity.graphView.getSeriesHelper().isDataLoaded());
        assertEquals(0, activity.graphView.getSeries().size());
    }

    /** A range picked while the last one is still aggregating cancels it and is plotted instead. */
    @Test
    public void rangePickedDuringAnAggregationReplacesIt() {
        long work = TestSupport.insertCategory("Work", "#3366CC");
        TestSupport.insertRecord(work, now - 2 * HOUR, now - HOUR);
        List<Runnable> queue = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queue::add);
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        TestSupport.idle();
        // The two loads run in queue order, leaving only the aggregation for the week range
        // queued.
        queue.remove(0).run();
        TestSupport.idle();
        queue.remove(0).run();
        TestSupport.idle();
        assertEquals(1, queue.size());

        ((Spinner) activity.findViewById(R.id.app_bar_section_spinner)).setSelection(2);
        TestSupport.idle();
        // Draining the queue runs both the cancelled aggregation and the new one; only the year
        // result must survive.
        while (!queue.isEmpty()) {
            queue.remove(0).run();
            TestSupport.idle();
        }
        assertEquals(2, activity.graphView.getDateRange().getIndex());
        assertTrue(activity.graphView.getSeriesHelper().isDataLoaded());
        // The record runs from 10:00 to 11:00 local today, so this month's bucket holds exactly
        // one hour.
        assertEquals(1.0, values(activity, work)[today.get(Calendar.MONTH)], 1e-6);
    }
}
