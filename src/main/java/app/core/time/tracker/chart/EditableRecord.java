package app.core.time.tracker.chart;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.TimeZone;

/**
 * A record being edited. Its start and end are the instants shown in the device's zone, the same
 * ones TimeRecord calls adjusted; an end of 0 means the record is still running.
 */
public class EditableRecord implements Cloneable {

    private final long recordId;
    private long categoryId;
    private long adjustedStart;
    private long adjustedEnd;

    /**
     * Reads a row in RecordRepository.RecordColumns order: 0 id, 1 category id, 3 end time,
     * 6 and 7 the adjusted start and end. Like the records list, both take off the device zone's
     * offset at the start.
     */
    public EditableRecord(Cursor cursor) {
        recordId = cursor.getLong(0);
        categoryId = cursor.getLong(1);
        long offset = TimeZone.getDefault().getOffset(cursor.getLong(6));
        adjustedStart = cursor.getLong(6) - offset;
        adjustedEnd = cursor.getLong(3) == 0 ? 0 : cursor.getLong(7) - offset;
    }

    public long getRecordId() {
        return recordId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getAdjustedStart() {
        return adjustedStart;
    }

    public void setAdjustedStart(long adjustedStart) {
        this.adjustedStart = adjustedStart;
    }

    public long getAdjustedEnd() {
        return adjustedEnd;
    }

    public void setAdjustedEnd(long adjustedEnd) {
        this.adjustedEnd = adjustedEnd;
    }

    public boolean isEndCleared() {
        return adjustedEnd == 0;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stores the instants with the device zone's offset at the start, so the records list shows
     * them as edited.
     */
    public ContentValues toContentValues() {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues values = new ContentValues();
        values.put("record_category_id", categoryId);
        values.put("record_start_time", adjustedStart);
        values.put("record_end_time", adjustedEnd);
        values.put("record_timezone", timeZone.getID());
        values.put("record_timezone_offset", timeZone.getOffset(adjustedStart));
        return values;
    }
}
