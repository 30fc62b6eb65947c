/*
 * Checks that the manifest's launcher is RecordsActivity, and that a record inserted through the
 * provider before launch appears in its list with its total.
 */
package nz.co.mitetia.timetracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nz.co.mitetia.timetracker.ui.RecordsActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Runs before every test in the class, ahead of any activity being built.
        TestSupport.runTasksInline();
    }

    @Test
    public void launcherScreenListsARecordInsertedThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(RecordsActivity.class.getName(), launch.getComponent().getClassName());

        long categoryId = TestSupport.insertCategory("Work", "#3366CC");
        // The record lasts 1800000 ms, which is half an hour, and the total shows it as "30:00".
        long hourAgo = System.currentTimeMillis() - 3600000L;
        TestSupport.insertRecord(categoryId, hourAgo, hourAgo + 1800000L);

        Activity activity = Robolectric.buildActivity(RecordsActivity.class, launch).setup().get();
        TestSupport.idle();

        RecyclerView list = activity.findViewById(android.R.id.list);
        // One record yields two adapter items; the record's total is read from the child at
        // position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
        TextView total = list.getChildAt(1).findViewById(R.id.total);
        assertEquals("30:00", total.getText().toString());
    }
}
