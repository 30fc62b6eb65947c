package app.chart;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import app.tasker.SelectionBuilder;

import com.jjoe64.graphview.series.DataPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import nz.co.mitetia.timetracker.provider.Contract;

/**
 * Loads records that overlap the current TimeRange and aggregates them on a background task into
 * one series per category, with one data point per calendar bucket. setRange or setRangeIndex must
 * run before createLoader, startAggregation or updateSeries, since they all read range.
 */
public class ChartDataLoader {

    private final Context context;
    private final LoadListener listener;
    private AggregateTask loadTask;
    private Cursor cursor = null;
    private TimeRange range;
    private boolean dataLoaded = false;
    private final List<CategorySeries> series = new ArrayList<>();

    public ChartDataLoader(Context context, LoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns null for any index other than the range's own. The column name carries the time
     * zone offset at range start with the sign flipped. For example, UTC+1 (3600000 ms) gives
     * "record_adjusted_start-3600000", and UTC itself gives "-0".
     */
    public Loader<Cursor> createLoader(int rangeIndex) {
        if (rangeIndex != range.getIndex()) {
            return null;
        }
        long start = range.getStart();
        long end = range.getEnd();
        long offset = TimeZone.getDefault().getOffset(start);
        String prefix = offset >= 0 ? "-" : "+";
        offset = Math.abs(offset);
        String startCol = "record_adjusted_start" + prefix + offset;
        String endCol = "record_adjusted_end" + prefix + offset;

        SelectionBuilder startsInRange = new SelectionBuilder();
        startsInRange.add(startCol + " >= " + start);
        startsInRange.add(startCol + " <= " + end);
        SelectionBuilder endsInRange = new SelectionBuilder();
        // Second clause: the record started at or before the range and is either still running
        // (end time 0) or ends after the range start.
        endsInRange.add(startCol + " <= " + start);
        endsInRange.add("record_end_time = 0 OR " + endCol + " >" + start);
        String query = String.format(
                "(%s) OR (%s)",
                startsInRange.build(),
                endsInRange.build());
        // The ascending start order is what lets the aggregation loop stop scanning once a record
        // starts past the bucket.
        return new CursorLoader(context,
                Contract.Records.CONTENT_URI,
                RecordRepository.Projection.PROJECTION,
                query,
                null,
                "record_adjusted_start ASC");
    }

    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Runs only when the range index matches, series exist, data isn't loaded yet, and no task is
     * pending or running unless cancelled. The range's cursor is kept even when it does not run,
     * so updateSeries can run aggregation once the categories arrive.
     */
    public void startAggregation(int rangeIndex, Cursor cursor) {
        if (rangeIndex == range.getIndex()) {
            this.cursor = cursor;
        }
        if (rangeIndex == range.getIndex() &&
                series.size() > 0 && !dataLoaded && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED || loadTask.isCancelled())) {
            loadTask = new ChartDataLoader.AggregateTask();
            loadTask.execute();
        }
    }

    public void setRange(TimeRange range) {
        this.range = range;
    }

    /**
     * Null categories leave the series empty, and startAggregation then does nothing.
     */
    public void updateSeries(List<Category> categories) {
        // A running task would post its result for the series replaced here.
        cancelLoad();
        series.clear();
        dataLoaded = false;
        if (categories != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            for (Category category : categories) {
                CategorySeries s = new CategorySeries(category.getId(), category.getColor(), metrics);
                series.add(s);
            }
        }
        if (cursor != null) {
            startAggregation(range.getIndex(), cursor);
        }
    }

    public TimeRange getRange() {
        return range;
    }

    /**
     * The cursor is dropped so rows from the old range are never aggregated under the new one,
     * and a task still aggregating them is cancelled.
     */
    public void setRangeIndex(int rangeIndex) {
        if (rangeIndex != range.getIndex()) {
            cancelLoad();
            range = new TimeRange(context, rangeIndex);
            cursor = null;
            dataLoaded = false;
        }
    }

    /**
     * Splits the range into buckets one calendar-field unit wide. Within each bucket it sums
     * record overlaps per id, then converts the sums into hour values for each series.
     */
    private class AggregateTask extends AsyncTask<Void, Void, Integer> {

        // The task keeps the cursor and series it started with: setRangeIndex and updateSeries
        // replace them on the main thread while it runs.
        private final Cursor cursor = ChartDataLoader.this.cursor;
        private final List<CategorySeries> series = new ArrayList<>(ChartDataLoader.this.series);

        private AggregateTask() {
        }

        @Override
        protected Integer doInBackground(Void[] params) {
            int calendarField = range.getCalendarField();
            long now = System.currentTimeMillis();
            TimeZone timeZone = TimeZone.getDefault();

            Calendar bucketEndCalendar = Calendar.getInstance();
            Calendar bucketStartCalendar = Calendar.getInstance();
            bucketStartCalendar.setTimeInMillis(range.getStart());
            List<HashMap<Long, Long>> buckets = new ArrayList<>();

            AxisLabelFormatter formatter = new AxisLabelFormatter(context, calendarField);
            List<String> axisLabels = new ArrayList<>();

            long end = range.getEnd();
            // Stops at range end. It also stops at the first bucket starting at or after now, but
            // only once two labels exist, so the chart always has at least two points.
            while (bucketStartCalendar.getTimeInMillis() < end && !(bucketStartCalendar.getTimeInMillis() >= now && axisLabels.size() > 1)) {

                long bucketStart = bucketStartCalendar.getTimeInMillis();

                bucketEndCalendar.setTimeInMillis(bucketStart);
                // Calendar is lenient by default, so overflow rolls into the next larger field.
                // For example, December + 1 month lands in January of the next year.
                bucketEndCalendar.set(calendarField, (bucketStartCalendar.get(calendarField) + 1));
                // Clamped to now, so running records don't count time that hasn't passed yet.
                long bucketEnd = Math.min(bucketEndCalendar.getTimeInMillis(), now);

                // The offset is taken per bucket, so a daylight saving change inside the range
                // shifts later buckets correctly.
                long offset = timeZone.getOffset(bucketStart);

                // rewind the cursor, the previous bucket left it at the end
                cursor.moveToPosition(-1);

                HashMap<Long, Long> bucket = new HashMap<>();

                // don't iterate over the cursor for future times
                if (bucketStartCalendar.getTimeInMillis() < now) {
                    while (cursor.moveToNext()) {
                        TimeRecord r = new TimeRecord(cursor, offset);
                        long overlap = r.overlapMillis(bucketStart, bucketEnd);
                        if (overlap != 0) {
                            long prev = bucket.containsKey(r.getCategoryId()) ? bucket.get(r.getCategoryId()) : 0;
                            bucket.put(r.getCategoryId(), prev + overlap);
                        } else if (r.getAdjustedStart() > bucketEnd) {
                            // break if we've passed the bucket and didn't find an overlap
                            // the overlap and start values have already been adjusted for the offset
                            break;
                        }
                    }
                }
                buckets.add(bucket);

                axisLabels.add(formatter.formatLabel(bucketStartCalendar));
                // The next bucket starts at the unclamped end, not at now.
                bucketStartCalendar.setTimeInMillis(bucketEndCalendar.getTimeInMillis());

                // Checked once per bucket. Returning after cancel means AsyncTask calls
                // onCancelled, not onPostExecute, so dataLoaded stays false.
                if (isCancelled()) {
                    return null;
                }
            }

            // Called on the background thread, before the series data has been filled.
            listener.onSeriesReady(axisLabels, formatter.getLineCount());

            for (final CategorySeries series : series) {
                final DataPoint[] data = new DataPoint[buckets.size()];

                long categoryId = series.getId();
                series.setMaxValue(0);
                for (int i = 0; i < buckets.size(); i++) {
                    HashMap<Long, Long> bucket = buckets.get(i);
                    long value = bucket.containsKey(categoryId) ? bucket.get(categoryId) : 0;
                    // milliseconds to hours
                    double amount = value != 0 ? ((float) value / DateUtils.HOUR_IN_MILLIS) : 0;
                    data[i] = new DataPoint(i, amount);
                    series.setMaxValue(Math.max(series.getMaxValue(), amount));
                }
                series.setData(data);
            }
            // Index of the last bucket. This is -1 when range start is not before range end.
            return buckets.size() - 1;
        }

        /**
         * Runs on the main thread, and marks the data loaded before notifying the listener.
         */
        @Override
        protected void onPostExecute(Integer lastIndex) {
            double[] maxSeriesValues = new double[series.size()];
            for (CategorySeries series : series) {
                maxSeriesValues[ChartDataLoader.this.series.indexOf(series)] = series.getPeakValue();
                series.resetData(series.getOriginalData());
                series.setData(null);
            }
            dataLoaded = true;
            listener.onComplete(lastIndex);
        }
    }

    public List<CategorySeries> getSeries() {
        return series;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public interface LoadListener {

        void onSeriesReady(List<String> axisLabels, int labelLineCount);

        void onComplete(int lastIndex);
    }
}
