/*
 * Date picker callback that writes the picked date into the shared calendar and hands its time to
 * the activity as the start or the end, according to isStart.
 */
package nz.co.mitetia.timetracker.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final RecordDetailActivity activity;
    final Calendar calendar;
    final boolean isStart;

    DateSetListener(RecordDetailActivity activity, Calendar calendar, boolean isStart) {
        this.activity = activity;
        this.calendar = calendar;
        this.isStart = isStart;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change; the time of day already in the calendar stays as it
        // was.
        calendar.set(year, monthOfYear, dayOfMonth);
        this.activity.setDate(this.isStart, calendar.getTimeInMillis());
    }
}
