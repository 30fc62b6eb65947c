package app.chart;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import app.core.time.tracker.chart.EditableRecord;
import nz.co.mitetia.timetracker.provider.Contract.Categories;
import nz.co.mitetia.timetracker.provider.Contract.Records;

/**
 * Reads and writes records and categories through the provider. Cursor columns are read by
 * position, so the order of each projection below is its contract.
 */
public class RecordRepository {

    /**
     * Stored times plus the offset of the zone they were recorded in.
     */
    static final String ADJUSTED_START = "(record_start_time + record_timezone_offset) AS record_adjusted_start";
    static final String ADJUSTED_END = "(record_end_time + record_timezone_offset) AS record_adjusted_end";

    /**
     * 0 id, 1 name, 2 colour.
     */
    public interface CategoryColumns {
        String[] PROJECTION = {"_id", "category_name", "category_color"};
    }

    /**
     * 0 record id, 1 category id, 2 start, 3 end (0: running), 4 zone, 5 zone offset, 6 adjusted
     * start, 7 adjusted end, 8 category name, 9 category colour.
     */
    public interface RecordColumns {
        String[] PROJECTION = {"records._id", "record_category_id", "record_start_time",
                "record_end_time", "record_timezone", "record_timezone_offset", ADJUSTED_START,
                ADJUSTED_END, "category_name", "category_color"};
    }

    /**
     * TimeRecord's columns: 0 category id, 1 record id, 2 category name, 3 end (0: running),
     * 4 adjusted start, 5 adjusted end.
     */
    public interface Projection {
        String[] PROJECTION = {"record_category_id", "records._id", "category_name",
                "record_end_time", ADJUSTED_START, ADJUSTED_END};
    }

    private final ContentResolver resolver;

    public RecordRepository(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Running records, oldest start first.
     */
    public List<TimeRecord> getActive() {
        return getRecords("record_end_time=0");
    }

    public List<TimeRecord> getAllRecords() {
        return getRecords(null);
    }

    private List<TimeRecord> getRecords(String selection) {
        List<TimeRecord> records = new ArrayList<>();
        Cursor cursor = resolver.query(Records.CONTENT_URI, Projection.PROJECTION, selection, null,
                "record_adjusted_start ASC");
        while (cursor.moveToNext()) {
            records.add(new TimeRecord(cursor));
        }
        cursor.close();
        return records;
    }

    public EditableRecord getRecord(long recordId) {
        Cursor cursor = resolver.query(Records.buildUri(recordId), RecordColumns.PROJECTION, null,
                null, null);
        EditableRecord record = cursor.moveToFirst() ? new EditableRecord(cursor) : null;
        cursor.close();
        return record;
    }

    public Category findById(long categoryId) {
        return findCategory(resolver.query(Categories.buildUri(categoryId),
                CategoryColumns.PROJECTION, null, null, null));
    }

    public Category findByName(String name) {
        return findCategory(resolver.query(Categories.CONTENT_URI, CategoryColumns.PROJECTION,
                "category_name=?", new String[]{name}, null));
    }

    private static Category findCategory(Cursor cursor) {
        Category category = null;
        if (cursor.moveToFirst()) {
            category = new Category();
            category.loadFromCursor(cursor);
        }
        cursor.close();
        return category;
    }

    /**
     * The running record of a category as {id, start time, adjusted start}, or null when none runs.
     */
    private long[] findRunning(long categoryId) {
        Cursor cursor = resolver.query(Records.CONTENT_URI,
                new String[]{"records._id", "record_start_time", ADJUSTED_START},
                "record_category_id=? AND record_end_time=0",
                new String[]{String.valueOf(categoryId)}, null);
        long[] running = cursor.moveToFirst()
                ? new long[]{cursor.getLong(0), cursor.getLong(1), cursor.getLong(2)} : null;
        cursor.close();
        return running;
    }

    public boolean isRunning(long categoryId) {
        return findRunning(categoryId) != null;
    }

    /**
     * Ends the running record of each category, or starts one now where none runs. Returns one
     * entry per category: the elapsed milliseconds of an ended record, 0 for a started one. The
     * elapsed time runs from the start the list shows (the adjusted start less the device zone's
     * offset there), and the end is stored as the record's own start plus it, so a migrated record
     * (start stored in local time, offset 0) ends at the local time now.
     */
    public List<Long> toggle(HashSet<Long> categoryIds) {
        long now = System.currentTimeMillis();
        List<Long> durations = new ArrayList<>();
        for (long categoryId : categoryIds) {
            long[] running = findRunning(categoryId);
            ContentValues values = new ContentValues();
            if (running != null) {
                long elapsed = now - running[2] + TimeZone.getDefault().getOffset(running[2]);
                values.put("record_end_time", running[1] + elapsed);
                resolver.update(Records.buildUri(running[0]), values, null, null);
                durations.add(elapsed);
            } else {
                TimeZone timeZone = TimeZone.getDefault();
                values.put("record_category_id", categoryId);
                values.put("record_start_time", now);
                values.put("record_end_time", 0);
                values.put("record_timezone", timeZone.getID());
                values.put("record_timezone_offset", timeZone.getOffset(now));
                resolver.insert(Records.CONTENT_URI, values);
                durations.add(0L);
            }
        }
        return durations;
    }

    public void delete(long recordId) {
        resolver.delete(Records.buildUri(recordId), null, null);
    }

    /**
     * The category's records stay, but the provider's join leaves them out of every list.
     */
    public void deleteCategory(long categoryId) {
        resolver.delete(Categories.buildUri(categoryId), null, null);
    }
}
