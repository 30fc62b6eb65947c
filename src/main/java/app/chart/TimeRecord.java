/*
 * Reads one record row into start and end times shifted by a zone offset, and measures how many
 * milliseconds of a time window the record covers; a record whose end time is 0 counts as running
 * up to the window's end.
 */
package app.chart;

import android.database.Cursor;

import java.util.TimeZone;

/**
 * Row from the record projection: column 0 is the category id, 3 the end time (0 means still
 * running), and 4 and 5 are start and end shifted back by the offset.
 */
public class TimeRecord {

    private final long categoryId;
    private final long endTime;
    private final long adjustedStart;
    private final long adjustedEnd;
    private final String recordId;
    private final String title;

    public TimeRecord(Cursor cursor) {
        // The offset is taken at the record's own unshifted start moment, so each record uses the
        // zone offset that applied when it began.
        this(cursor, TimeZone.getDefault().getOffset(cursor.getLong(4)));
    }

    public TimeRecord(Cursor cursor, long offset) {
        categoryId = cursor.getLong(0);
        recordId = cursor.getString(1);
        title = cursor.getString(2);
        adjustedStart = cursor.getLong(4) - offset;
        adjustedEnd = cursor.getLong(5) - offset;
        endTime = cursor.getLong(3);
    }

    public long getAdjustedStart() {
        return adjustedStart;
    }

    /**
     * Returns 0 unless the record starts inside [testStart, testEnd], or starts before it and is
     * still running or ends after testStart. Example: a record from 9:00 to 11:00 with a window
     * from 10:00 to 12:00 starts before the window, takes the last branch and gives 11:00 minus
     * 10:00, one hour.
     */
    public long overlapMillis(long testStart, long testEnd) {
        boolean startInRange = adjustedStart >= testStart && adjustedStart <= testEnd;
        boolean endInRange = adjustedStart <= testStart && !(endTime != 0 && adjustedEnd <= testStart);
        if (!startInRange && !endInRange) {
            return 0;
        }

        long overlapStart;
        long overlapEnd;
        // A running record that starts inside the window counts up to testEnd.
        if (startInRange && endTime == 0) {
            overlapStart = adjustedStart;
            overlapEnd = testEnd;
        } else if (startInRange) {
            overlapStart = adjustedStart;
            overlapEnd = adjustedEnd <= testEnd ? adjustedEnd : testEnd;
        } else {
            if (endTime == 0) {
                overlapStart = testStart;
                overlapEnd = testEnd;
            } else {
                overlapStart = testStart;
                overlapEnd = adjustedEnd <= testEnd ? adjustedEnd : testEnd;
            }
        }
        return overlapEnd - overlapStart;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public long getAdjustedEnd() {
        // A running record reports 0 here rather than its shifted end column.
        return endTime != 0 ? adjustedEnd : endTime;
    }
}
