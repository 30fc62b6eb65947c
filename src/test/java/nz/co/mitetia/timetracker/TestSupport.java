package nz.co.mitetia.timetracker;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.TimeZone;

import nz.co.mitetia.timetracker.provider.Contract;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test setup: async tasks and loaders run inline, and rows go in through the provider as
 * the app writes them.
 */
public final class TestSupport {

    private TestSupport() {}

    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static long insertCategory(String name, String color) {
        ContentValues values = new ContentValues();
        values.put("category_name", name);
        values.put("category_color", color);
        return insert(Contract.Categories.CONTENT_URI, values);
    }

    /**
     * A record as the app stores it: UTC times and the zone's offset at the start; end 0 runs.
     */
    public static long insertRecord(long categoryId, long start, long end) {
        ContentValues values = new ContentValues();
        values.put("record_category_id", categoryId);
        values.put("record_start_time", start);
        values.put("record_end_time", end);
        values.put("record_timezone", TimeZone.getDefault().getID());
        values.put("record_timezone_offset", TimeZone.getDefault().getOffset(start));
        return insert(Contract.Records.CONTENT_URI, values);
    }

    private static long insert(Uri uri, ContentValues values) {
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
        return Long.parseLong(row.getLastPathSegment());
    }
}
