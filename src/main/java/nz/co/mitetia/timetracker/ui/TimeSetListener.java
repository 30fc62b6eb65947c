/*
 * Time picker callback that writes hour, minute and second into the shared calendar and passes its
 * time to the activity as the start or the end, according to isStart.
 */
package nz.co.mitetia.timetracker.ui;

import java.util.Calendar;

import nz.co.mitetia.timetracker.ui.widget.TimePickerDialog;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final RecordDetailActivity activity;
    final Calendar calendar;
    final boolean isStart;

    TimeSetListener(RecordDetailActivity activity, Calendar calendar, boolean isStart) {
        this.activity = activity;
        this.calendar = calendar;
        this.isStart = isStart;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int second) {
        // The date and milliseconds keep their earlier calendar values, so a date picked first
        // survives a later time pick.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        this.activity.setDate(isStart, calendar.getTimeInMillis());
    }
}
