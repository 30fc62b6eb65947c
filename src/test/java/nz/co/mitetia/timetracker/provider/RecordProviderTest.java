/*
 * Exercises the app's content provider through the ContentResolver in Robolectric: insert, query,
 * update and delete on record and category URIs, rejection of URIs it does not match, and
 * migration of two old SQLite databases on first open. Rows go in through the TestSupport helpers
 * and are read back with rows(), which flattens a cursor into one comparable string. Tests that
 * change the default time zone rely on restoreZone to put it back after each test.
 */
package nz.co.mitetia.timetracker.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import app.chart.RecordRepository;
import nz.co.mitetia.timetracker.TestSupport;
import nz.co.mitetia.timetracker.provider.Contract.Categories;
import nz.co.mitetia.timetracker.provider.Contract.Records;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RecordProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * Captured when the test instance is built, before any test body changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, a zone set by one test would leak into later tests in the same JVM.
        TimeZone.setDefault(zone);
    }

    /**
     * Flattens a query into "col,col,...;" per row, so a running record reads like
     * "7,3000,0,Play,#CC3366;". Record URIs get the record columns plus the joined category name
     * and colour, and any other URI gets the category columns. The sort order "1" is passed to the
     * provider, and the expected strings list rows by ascending id.
     */
    private String rows(Uri uri, String selection, String... args) {
        // The id is qualified with the table name because category columns are joined in, so a
        // bare _id could be ambiguous.
        Cursor c = resolver.query(uri, uri.getPath().startsWith("/records")
                ? new String[]{"records._id", "record_start_time", "record_end_time", "category_name", "category_color"}
                : new String[]{"_id", "category_name", "category_color"}, selection, args, "1");
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Every column is read as text, so an end time of 0 prints as "0".
                out.append(i == 0 ? "" : ",").append(c.getString(i));
            }
            out.append(";");
        }
        c.close();
        return out.toString();
    }

    @Test
    public void insertQueryUpdateDeleteThroughTheResolver() {
        long work = TestSupport.insertCategory("Work", "#3366CC");
        long play = TestSupport.insertCategory("Play", "#CC3366");
        long r1 = TestSupport.insertRecord(work, 1000L, 2000L);
        // An end time of 0 marks this record as still running.
        long r2 = TestSupport.insertRecord(play, 3000L, 0);
        assertEquals(r1 + ",1000,2000,Work,#3366CC;" + r2 + ",3000,0,Play,#CC3366;", rows(Records.CONTENT_URI, null));
        assertEquals(r2 + ",3000,0,Play,#CC3366;", rows(Records.buildUri(r2), null));
        // The selection filters on a joined category column, not on a records column.
        assertEquals(r2 + ",3000,0,Play,#CC3366;", rows(Records.CONTENT_URI, "category_name=?", "Play"));
        assertEquals(play + ",Play,#CC3366;", rows(Categories.buildUri(play), null));

        final List<Uri> heard = new ArrayList<>();
        // The observer watches only the records collection URI, with descendants off.
        resolver.registerContentObserver(Records.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                heard.add(uri);
            }
        });
        ContentValues values = new ContentValues();
        values.put("category_color", "#000000");
        // Changing a category's colour changes what the records query returns, so the test expects
        // exactly one notification on the records URI.
        assertEquals(1, resolver.update(Categories.buildUri(play), values, null, null));
        // Runs anything posted to the main looper before the notification count is checked.
        TestSupport.idle();
        assertEquals(1, heard.size());
        values = new ContentValues();
        values.put("record_end_time", 4000L);
        assertEquals(1, resolver.update(Records.buildUri(r2), values, null, null));
        // The joined colour already shows the category update made above.
        assertEquals(r2 + ",3000,4000,Play,#000000;", rows(Records.buildUri(r2), null));

        assertEquals(1, resolver.delete(Records.buildUri(r1), null, null));
        // Deleting by selection on the categories URI removes only Work; r1 was already deleted
        // one line earlier.
        assertEquals(1, resolver.delete(Categories.CONTENT_URI, "category_name=?", new String[]{"Work"}));
        assertEquals(play + ",Play,#000000;", rows(Categories.CONTENT_URI, null));
        // With no selection the whole records table is cleared, and only r2 is left to count.
        assertEquals(1, resolver.delete(Records.CONTENT_URI, null, null));
        assertEquals("", rows(Records.CONTENT_URI, null));
    }

    @Test
    public void unknownUrisThrow() {
        // "events" is not one of the contract's paths, so every operation on it must throw.
        Uri unknown = Uri.withAppendedPath(Contract.BASE_URI, "events");
        Class<UnsupportedOperationException> type = UnsupportedOperationException.class;
        assertThrows(type, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(type, () -> resolver.insert(unknown, new ContentValues()));
        assertThrows(type, () -> resolver.update(unknown, new ContentValues(), null, null));
        assertThrows(type, () -> resolver.delete(unknown, null, null));
        // Insert is accepted only on the collection URI; an item URI throws like an unknown one.
        assertThrows(type, () -> resolver.insert(Records.buildUri(1), new ContentValues()));
    }

    /**
     * Creates a bare database file where the app looks for databases. The parent directory is made
     * first because it may not exist yet in a fresh test environment. The caller fills the
     * returned database and closes it.
     */
    private SQLiteDatabase oldDatabase(String name, String schema) {
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(schema);
        return db;
    }

    @Test
    public void firstOpenMigratesTheOldDatabasesOnce() {
        // Bogota stays at UTC-5 with no daylight saving, so the offset is the same for every
        // migrated time: -5 h = -18,000,000 ms.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        long shift = -18000000L;
        SQLiteDatabase categories = oldDatabase("categoryDB.db", "CREATE TABLE categoryDB (name TEXT, color TEXT)");
        categories.execSQL("INSERT INTO categoryDB VALUES ('Work', '#ff0039'), ('Gym', '#95a3a4'), ('Odd', '#123456')");
        categories.close();
        SQLiteDatabase events = oldDatabase("eventsDB.db", "CREATE TABLE eventsDB (type TEXT, inTime INTEGER, outTime INTEGER)");
        events.execSQL("INSERT INTO eventsDB VALUES ('Work', 1000, 5000), ('Gym', 7000, 0)");
        events.close();

        // Categories keep their old order as ids 1 to 3. The first two old colours come back as
        // different values, and the third is stored unchanged.
        assertEquals("1,Work,#D32F2F;2,Gym,#607D8B;3,Odd,#123456;", rows(Categories.CONTENT_URI, null));
        // Each old local time gets the offset added, so 1000 becomes -17,999,000. Events are
        // matched to categories by name, and an end of 0 stays 0.
        assertEquals("1," + (1000 + shift) + "," + (5000 + shift) + ",Work,#D32F2F;"
                + "2," + (7000 + shift) + ",0,Gym,#607D8B;", rows(Records.CONTENT_URI, null));
        // After migration the old files are gone and backup copies exist, under the names checked
        // below.
        assertFalse(context.getDatabasePath("categoryDB.db").exists());
        assertFalse(context.getDatabasePath("eventsDB.db").exists());
        assertTrue(context.getDatabasePath("categoriesDB_backup.db").exists());
        assertTrue(context.getDatabasePath("eventsDB_backup.db").exists());

        // The open event, stored in local time, ends at the local time now after the time it ran.
        RecordRepository repository = new RecordRepository(context);
        long before = System.currentTimeMillis();
        long ran = repository.toggle(new HashSet<>(Collections.singletonList(2L))).get(0);
        long after = System.currentTimeMillis();
        // Stopping record 2 returns a value bounded by now minus 7000, the old local start. This
        // shows the stored offset is undone when the running time is measured.
        assertTrue(ran >= before - 7000 && ran <= after - 7000);
        long end = repository.getRecord(2).getAdjustedEnd();
        assertTrue(end >= before && end <= after);
    }
}
