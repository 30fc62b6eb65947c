/*
 * Pins two rules of the stats graph: how much of a record falls inside one bucket, and where the
 * week, month and year ranges start and end. The overlap cases build a one-row cursor in
 * TimeRecord's column order. The range test fixes the default zone so that midnight is
 * unambiguous.
 */
package app.chart;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {
    private static final long H = 3600000L;

    /**
     * The row order is category id 7, record id 1, name, raw end, then the adjusted start and end.
     */
    private static long overlap(long start, long end, long testStart, long testEnd) {
        try (MatrixCursor cursor = new MatrixCursor(RecordRepository.Projection.PROJECTION)) {
            // Adjusted times are the stored ones plus 1 h; the offset given takes it off again.
            cursor.addRow(new Object[]{7L, 1L, "Work", end, start + H, end + H});
            cursor.moveToFirst();
            return new TimeRecord(cursor, H).overlapMillis(testStart, testEnd);
        }
    }

    @Test
    public void overlapCountsOnlyTheTimeInsideTheBucketAndARunningRecordUpToItsEnd() {
        assertEquals(H, overlap(11 * H, 12 * H, 10 * H, 20 * H));
        assertEquals(2 * H, overlap(18 * H, 23 * H, 10 * H, 20 * H));
        // A running record's raw end is 0, so its adjusted end column becomes H, which is below
        // its start. It still counts up to the bucket end of 20 h, giving 8 h.
        assertEquals(8 * H, overlap(12 * H, 0, 10 * H, 20 * H));
        assertEquals(2 * H, overlap(5 * H, 12 * H, 10 * H, 20 * H));
        assertEquals(10 * H, overlap(5 * H, 23 * H, 10 * H, 20 * H));
        assertEquals(10 * H, overlap(5 * H, 0, 10 * H, 20 * H));
        // A record that ends exactly at the bucket start contributes nothing.
        assertEquals(0, overlap(5 * H, 10 * H, 10 * H, 20 * H));
        assertEquals(0, overlap(21 * H, 22 * H, 10 * H, 20 * H));
    }

    @Test
    public void rangesStartAtMidnightOfTheirFirstDayAndEndOneSpanLater() {
        TimeZone zone = TimeZone.getDefault();
        // UTC has no daylight-saving shifts, so every day is 24 h long; the old zone is put back
        // in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long now = System.currentTimeMillis();
            int[] spans = {Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
            for (int i = 0; i < TimeRange.LABELS.length; i++) {
                TimeRange range = new TimeRange(RuntimeEnvironment.getApplication(), i);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(range.getStart());
                // All four fields are non-negative, so a sum of 0 means each one is 0.
                assertEquals(0, c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE)
                        + c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND));
                // Picks the check for range i: the week starts on the first weekday, the month on
                // day 1, and the year on day 1 of the year.
                assertTrue(new boolean[]{c.get(Calendar.DAY_OF_WEEK) == c.getFirstDayOfWeek(),
                        c.get(Calendar.DAY_OF_MONTH) == 1, c.get(Calendar.DAY_OF_YEAR) == 1}[i]);
                assertTrue(range.getStart() <= now && now < range.getEnd());
                // Recomputes the end independently as the start plus one span.
                c.add(spans[i], 1);
                assertEquals(c.getTimeInMillis(), range.getEnd());
                assertEquals(i == 2 ? Calendar.MONTH : Calendar.DAY_OF_MONTH, range.getCalendarField());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
