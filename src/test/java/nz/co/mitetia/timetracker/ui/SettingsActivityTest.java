/*
 * Robolectric tests for the settings screen. The screen is reached from the records menu. The
 * notification switch removes and restores the running-timer notification. The CSV export writes a
 * file under the app's external files directory and offers it through a chooser wrapping a SENDTO
 * intent. keys and click read and tap preference rows by key, so the tests never depend on row
 * positions. setUp sets a process-wide default zone, and restoreZone undoes it, so no other test
 * class inherits it.
 */
package nz.co.mitetia.timetracker.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Read when the instance is built, before setUp replaces the default, so restoreZone can put
     * back whatever zone was in force before this test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        TestSupport.runTasksInline();
        // The default zone is process-wide, which is why the @After method must restore it; the
        // expected CSV times below are formatted with this same default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static List<String> keys(SettingsActivity activity) {
        // Keys come back in adapter order, and each adapter item must be a Preference or the cast
        // fails; the first test relies on that order in its list comparison.
        ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            keys.add(((Preference) adapter.getItem(i)).getKey());
        }
        return keys;
    }

    /** Taps the settings row with that key. */
    private static void click(SettingsActivity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        int row = keys(activity).indexOf(key);
        // The view argument is null because only the position and the adapter's id are needed to
        // reach the list's item click handling.
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
    }

    @Test
    public void notificationsSwitchRemovesAndRestoresTheTimerNotification() {
        Context context = RuntimeEnvironment.getApplication();
        long work = TestSupport.insertCategory("Work", "#3366CC");
        // An end time of 0 leaves the record running; inserting it alone already yields exactly
        // one notification, which is the baseline the switch must remove and restore.
        TestSupport.insertRecord(work, System.currentTimeMillis() - 60000L, 0);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());

        RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        shadowOf(records).clickMenuItem(R.id.action_settings);
        // The settings screen is built from the intent the records menu started, so the test also
        // covers that menu route.
        Intent settings = shadowOf(records).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        TestSupport.idle();
        assertEquals(Arrays.asList("pref_show_notifications", "pref_export"), keys(activity));

        // The first click turns the switch off and clears the notification; the second turns it
        // back on, and the notification is rebuilt from the running record with the category name
        // as its title.
        click(activity, "pref_show_notifications");
        assertEquals(0, shadowOf(manager).size());
        click(activity, "pref_show_notifications");
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Work", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void exportWritesTheCsvAndOffersItByMail() throws Exception {
        long work = TestSupport.insertCategory("Work", "#3366CC");
        // Start is two hours back. The records are an ended half hour at start, a running record
        // at start+1h and a running record at start+1.5h in a second category.
        long start = System.currentTimeMillis() - 7200000L;
        TestSupport.insertRecord(work, start, start + 1800000L);
        TestSupport.insertRecord(work, start + 3600000L, 0);
        // A name with a comma and quotes checks the CSV quoting: the field is wrapped in quotes
        // and each inner quote is doubled, as the last expected line shows.
        TestSupport.insertRecord(TestSupport.insertCategory("Smith, \"Jo\"", "#CC3333"), start + 5400000L, 0);

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.idle();
        View progress = activity.findViewById(android.R.id.progress);
        click(activity, "pref_export");
        // The progress view is visible while the export is pending and hidden once idle lets it
        // finish.
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.idle();
        assertEquals(View.GONE, progress.getVisibility());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(stream.getPath());
        assertEquals(activity.getExternalFilesDir(null), file.getParentFile());
        // The name encodes year-month-day-hour-minute-second with dashes; only the digit pattern
        // is checked, because the exact time depends on when the export ran.
        assertTrue(file.getName(), file.getName().matches("timetracker-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.csv"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String csv = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // A header row comes first, then one line per record in insertion order; a running record
        // leaves the end field empty, so its line ends in a comma.
        assertEquals("Category,Start time,End time\n"
                + "Work," + format.format(new Date(start)) + "," + format.format(new Date(start + 1800000L)) + "\n"
                + "Work," + format.format(new Date(start + 3600000L)) + ",\n"
                + "\"Smith, \"\"Jo\"\"\"," + format.format(new Date(start + 5400000L)) + ",\n", csv);

        // Recreated before the export ends: it is dropped, and nothing is offered.
        List<Runnable> queue = new ArrayList<>();
        // AsyncTask work is now queued instead of run, so the export can be held back until after
        // the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(queue::add);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        click(controller.get(), "pref_export");
        controller.recreate();
        // The held export finishes only after recreate, so it completes for an activity that is no
        // longer current.
        queue.remove(0).run();
        TestSupport.idle();
        // No chooser is started by the new instance, so an export outliving its activity offers
        // nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
