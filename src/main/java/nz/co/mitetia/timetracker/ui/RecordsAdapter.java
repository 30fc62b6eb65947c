/*
 * Binds a cursor of records into a sectioned RecyclerView, with a date header before each group.
 * Running records, marked by a zero value in column 3, show a ticking Chronometer with a start–Now
 * range. Finished records show a fixed total and a time range that includes the end date when it
 * falls on a different day. Both the header and the row times shift column 6 by the device's zone
 * offset before formatting.
 */
package nz.co.mitetia.timetracker.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import java.util.Date;
import java.util.TimeZone;

import app.tasker.DisplayUtils;
import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.ui.widget.CheckableCircleView;
import sectionadapter.SectionCursorAdapter;
import sectionadapter.ViewHolder;

public class RecordsAdapter
        extends SectionCursorAdapter<String, RecyclerView.ViewHolder, RecordsAdapter.RecordViewHolder> {

    private final TimeZone timeZone = TimeZone.getDefault();

    public RecordsAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0, R.layout.list_item_date, R.layout.list_item_record);
    }

    @Override
    protected String getSectionFromCursor(Cursor cursor) {
        long startTime = cursor.getLong(6);
        // getOffset gives milliseconds ahead of UTC at that instant, for example 43200000 for
        // +12h, and that amount is subtracted from the start time.
        int offset = timeZone.getOffset(startTime);

        startTime -= offset;

        return DisplayUtils.formatDateLabel(new Date(startTime));
    }

    @Override
    protected void bindItemViewHolder(RecordViewHolder holder, Cursor cursor) {
        holder.circle.setCircleColor(Color.parseColor(cursor.getString(9)));
        holder.circle.setText(cursor.getString(8));

        // Column 3 equal to 0 marks the record as still running.
        boolean active = cursor.getLong(3) == 0;

        holder.chronometer.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        holder.totalText.setVisibility(active ? View.INVISIBLE : View.VISIBLE);

        long startTime = cursor.getLong(6);

        int offset = timeZone.getOffset(startTime);

        startTime -= offset;

        if (active) {
            holder.chronometer.start();
            // bootTime is the wall-clock time at boot, so with now 1000000 and elapsedRealtime
            // 400000 it is 600000. A start of 900000 then gives base 300000, and the chronometer
            // shows 100 s.
            long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            holder.chronometer.setBase(startTime - bootTime);


            String startString = DateUtils
                    .formatDateTime(context, startTime, DateUtils.FORMAT_SHOW_TIME);
            holder.rangeText.setText(String.format("%s \u2013 Now", startString));
        } else {
            long endTime = cursor.getLong(7);

            endTime -= offset;

            holder.chronometer.stop();
            // Integer division truncates, so 95999 ms shows as 95 s.
            long elapsedTime = (endTime - startTime) / 1000; // convert from ms to s for FET
            String totalString = DateUtils.formatElapsedTime(elapsedTime);
            holder.totalText.setText(totalString);

            Date startDate = new Date(startTime);
            Date endDate = new Date(endTime);

            // isSameDay compares calendar day, month and year in the default zone.
            boolean sameDate = org.apache.commons.lang3.time.DateUtils.isSameDay(startDate, endDate);

            if (sameDate) {
                holder.rangeText.setText(DateUtils.formatDateRange(context, startTime, endTime,
                        DateUtils.FORMAT_SHOW_TIME));
            } else {
                String startString = DateUtils
                        .formatDateTime(context, startTime, DateUtils.FORMAT_SHOW_TIME);
                String endString = DateUtils
                        .formatDateTime(context, endTime, DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                holder.rangeText.setText(String.format("%s \u2013 %s", startString, endString));
            }
        }
    }

    @Override
    protected RecordViewHolder createItemViewHolder(View itemView, ViewGroup parent, int viewType) {
        return new RecordViewHolder(itemView);
    }

    @Override
    protected void bindSectionViewHolder(RecyclerView.ViewHolder holder, int position, String headerData) {
        ((TextView) holder.itemView).setText(headerData);
    }

    @Override
    protected RecyclerView.ViewHolder createSectionViewHolder(View itemView, ViewGroup parent) {
        // Section headers use ItemViewHolder, and bindSectionViewHolder casts its itemView to
        // TextView.
        return new ItemViewHolder(this, itemView);
    }

    public long getRecordId(int position) {
        // getCursorPosition maps the list position, which includes headers, to the cursor row, and
        // column 0 of that row is returned.
        return getItem(getCursorPosition(position)).getLong(0);
    }

    public boolean isRecord(int position) {
        // View type 1 marks record rows, and any other type is a section header.
        return getItemViewType(position) == 1;
    }

    public static class RecordViewHolder extends ViewHolder {
        private final CheckableCircleView circle;

        private final TextView rangeText;

        private final TextView totalText;

        private final Chronometer chronometer;

        public RecordViewHolder(View itemView) {
            super(itemView);
            circle = itemView.findViewById(R.id.circle);
            rangeText = itemView.findViewById(R.id.range);
            totalText = itemView.findViewById(R.id.total);
            chronometer = itemView.findViewById(R.id.chronometer);
        }
    }
}
