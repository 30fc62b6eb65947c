package app.chart;

import android.content.Context;

import java.util.Calendar;

import nz.co.mitetia.timetracker.R;

/**
 * The stats screen's ranges, one per spinner position: this week and this month in days, this
 * year in months. Each starts at midnight of its first day and ends where the next one starts.
 */
public class TimeRange {

    public static final int[] LABELS = {R.string.range_week, R.string.range_month, R.string.range_year};

    private static final int[] CALENDAR_FIELDS = {Calendar.DAY_OF_MONTH, Calendar.DAY_OF_MONTH, Calendar.MONTH};

    private static final int[] SPANS = {Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};

    private final int index;
    private final long start;
    private final long end;

    public TimeRange(Context context, int index) {
        this.index = index;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (index == 0) {
            int daysIntoWeek = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
            calendar.add(Calendar.DAY_OF_MONTH, -daysIntoWeek);
        } else if (index == 1) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            calendar.set(Calendar.DAY_OF_YEAR, 1);
        }
        start = calendar.getTimeInMillis();
        calendar.add(SPANS[index], 1);
        end = calendar.getTimeInMillis();
    }

    /**
     * The spinner position this range was made for.
     */
    public int getIndex() {
        return index;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * The width of one bucket of the graph.
     */
    public int getCalendarField() {
        return CALENDAR_FIELDS[index];
    }
}
