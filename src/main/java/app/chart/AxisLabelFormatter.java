package app.chart;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Labels of the stats graph: a day bucket as its weekday over its day of the month, a month
 * bucket as its month; hours on the y axis as "h:mm".
 */
public class AxisLabelFormatter {

    private final Context context;
    private final int calendarField;

    public AxisLabelFormatter(Context context, int calendarField) {
        this.context = context;
        this.calendarField = calendarField;
    }

    public String formatLabel(Calendar calendar) {
        long millis = calendar.getTimeInMillis();
        if (calendarField == Calendar.MONTH) {
            return DateUtils.formatDateTime(context, millis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH
                            | DateUtils.FORMAT_NO_YEAR);
        }
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY)
                + "\n" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The number of lines in a label.
     */
    public int getLineCount() {
        return calendarField == Calendar.MONTH ? 1 : 2;
    }

    public static String format(double hours) {
        long minutes = Math.round(hours * 60);
        return String.format(Locale.getDefault(), "%d:%02d", minutes / 60, minutes % 60);
    }
}
