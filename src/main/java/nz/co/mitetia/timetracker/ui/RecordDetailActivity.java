/*
 * Edits one stored record's category, start and end. onCreate loads the record from the id extra,
 * keeps the loaded copy untouched, and edits a clone, reapplying saved edits after recreation.
 * Pickers and their listener classes change the clone through setDate and similar calls, and each
 * change calls updateViews to redraw the labels. save writes the clone's values to the original
 * record's URI, and hasChanges compares the two on category, start and end.
 */
package nz.co.mitetia.timetracker.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import app.core.time.tracker.chart.EditableRecord;
import app.chart.RecordRepository;
import app.tasker.DisplayUtils;
import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.provider.Contract;
import nz.co.mitetia.timetracker.ui.widget.TimePickerDialog;

public class RecordDetailActivity extends DetailActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The working copy, read and changed by this screen and its listener classes.
     */
    EditableRecord editedRecord;
    /**
     * The record as loaded; its id picks the row to update, and hasChanges compares against it.
     */
    EditableRecord originalRecord;
    RecordRepository repository;
    Spinner categorySpinner;

    private TextView clearDateView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView startTimeView;
    private TextView endTimeView;

    private void populateCategories(Cursor c) {
        LayoutInflater inflater = LayoutInflater.from(this);
        categorySpinner = findViewById(R.id.app_bar_category_spinner);
        // Called on each load, so a new adapter and a new selection pass replace the old ones each
        // time.
        categorySpinner.setAdapter(new CategorySpinnerAdapter(this, c, inflater));

        // select current; a cursor the loader delivers again has already been read
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            // Column 0 of the projection is compared with the record's category id. The last
            // matching row wins, and with no match the selection is left unchanged.
            if (c.getLong(0) == editedRecord.getCategoryId()) {
                categorySpinner.setSelection(c.getPosition());
            }
        }

        categorySpinner.setOnItemSelectedListener(new CategorySelectedListener(this));
    }

    private void showDatePicker(final boolean isStart) {
        final Calendar calendar = Calendar.getInstance();

        // The picker opens on the current adjusted start or end. DateSetListener gets the same
        // calendar and flag to apply the choice.
        calendar.setTimeInMillis(isStart
                ? editedRecord.getAdjustedStart() : editedRecord.getAdjustedEnd());

        DatePickerDialog dialog = new DatePickerDialog(RecordDetailActivity.this,
                new DateSetListener(this, calendar, isStart),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        if (isStart) {
            editedRecord.isEndCleared();
        }

        dialog.show();
    }

    final void setDate(boolean isStart, long newDate) {

        // A cleared end is stored as 0 (see onDateClick), which any start would exceed, hence the
        // isEndCleared check. For example, with start 1000 and end 5000, a new start of 6000 is
        // rejected unless the end is cleared. An end equal to the start is accepted.
        if (isStart && newDate > editedRecord.getAdjustedEnd() && !editedRecord.isEndCleared()) {
            showError(R.string.invalid_start_date);
        } else if (!isStart && newDate < editedRecord.getAdjustedStart()) {
            showError(R.string.invalid_end_date);
        } else {
            if (isStart) {
                editedRecord.setAdjustedStart(newDate);
            } else {
                editedRecord.setAdjustedEnd(newDate);
            }
            updateViews();
        }
    }

    private void showError(int resId) {
        new AlertDialog.Builder(this)
                .setMessage(resId)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showTimePicker(final boolean isStart) {
        final Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(isStart
                ? editedRecord.getAdjustedStart() : editedRecord.getAdjustedEnd());

        // This TimePickerDialog is the app's own widget class, not the platform one;
        // TimeSetListener applies the chosen time.
        new TimePickerDialog(this, new TimeSetListener(this, calendar, isStart)).show();
    }

    private void updateViews() {
        // With the end cleared, both end views are hidden, though they are still filled below from
        // an end of 0.
        endDateView.setVisibility(editedRecord.isEndCleared() ? View.GONE : View.VISIBLE);
        endTimeView.setVisibility(endDateView.getVisibility());
        clearDateView.setText(editedRecord.isEndCleared() ? R.string.add_end_time : R.string.clear_end_time);

        Date startDate = new Date(editedRecord.getAdjustedStart());
        Date endDate = new Date(editedRecord.getAdjustedEnd());

        startDateView.setText(DisplayUtils.formatDateLabel(startDate));
        endDateView.setText(DisplayUtils.formatDateLabel(endDate));

        // Times use the default locale's default time style.
        DateFormat timeFormat = DateFormat.getTimeInstance();
        startTimeView.setText(timeFormat.format(startDate));
        endTimeView.setText(timeFormat.format(endDate));
    }

    @Override
    protected void save() {
        // The URI comes from the original's id, so the edit targets the row that was loaded.
        getContentResolver().update(
                Contract.Records.buildUri(originalRecord.getRecordId()),
                editedRecord.toContentValues(), null, null);
        Toast.makeText(this, R.string.record_updated, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        populateCategories(cursor);
    }

    @Override
    protected void delete() {
        // Nothing is deleted here; only the confirm button's DeleteRecordListener acts.
        new AlertDialog.Builder(this)
                .setMessage(R.string.record_confirm_delete)
                .setPositiveButton(R.string.delete, new DeleteRecordListener(this))
                .setNegativeButton(R.string.cancel, new CancelClickListener(this))
                .show();
    }

    @Override
    protected boolean hasChanges() {
        // Only these three fields count as changes.
        return originalRecord.getCategoryId() != editedRecord.getCategoryId()
                || originalRecord.getAdjustedEnd() != editedRecord.getAdjustedEnd()
                || originalRecord.getAdjustedStart() != editedRecord.getAdjustedStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail);

        // Load model for record
        repository = new RecordRepository(this);
        // The id comes from extra_record_id, the key RecordsActivity sets when opening this
        // screen.
        originalRecord = repository.getRecord(getIntent().getLongExtra("extra_record_id", -1));
        // Edits go to a clone so the original stays as loaded; clone returns Object, hence the
        // cast.
        editedRecord = (EditableRecord) originalRecord.clone();

        // Get saved state
        if (savedInstanceState != null) {
            // Saved values override the loaded ones so edits survive recreation; the keys match
            // onSaveInstanceState.
            editedRecord.setCategoryId(savedInstanceState.getLong("category_id"));
            editedRecord.setAdjustedStart(savedInstanceState.getLong("adjusted_start"));
            editedRecord.setAdjustedEnd(savedInstanceState.getLong("adjusted_end"));
        }

        // setup views
        clearDateView = findViewById(R.id.date_clear);
        startDateView = findViewById(R.id.date_start);
        endDateView = findViewById(R.id.date_end);
        startTimeView = findViewById(R.id.time_start);
        endTimeView = findViewById(R.id.time_end);
        // All five views must be found before this first refresh.
        updateViews();

        // load categories
        setUpToolbar();
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // LOWER makes the name order case-insensitive.
        return new CursorLoader(
                this, Contract.Categories.CONTENT_URI, RecordRepository.CategoryColumns.PROJECTION,
                null, null, "LOWER(category_name) ASC"
        );
    }

    public void onDateClick(View view) {
        if (view == clearDateView) {
            // Toggles the end: a cleared end becomes the current time, and a set end becomes 0,
            // which counts as cleared.
            editedRecord.setAdjustedEnd(editedRecord.isEndCleared()
                    ? System.currentTimeMillis() : 0);
            updateViews();
        } else if (view == startDateView || view == endDateView) {
            // One picker serves both dates; the flag says which one is edited.
            showDatePicker(view == startDateView);
        } else if (view == startTimeView || view == endTimeView) {
            showTimePicker(view == startTimeView);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("category_id", editedRecord.getCategoryId());
        outState.putLong("adjusted_start", editedRecord.getAdjustedStart());
        outState.putLong("adjusted_end", editedRecord.getAdjustedEnd());
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // The content is hidden while the shared-element transition runs and shown once it ends.
        findViewById(R.id.content_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void onTransitionStart(Transition transition) {
        findViewById(R.id.content_container).setVisibility(View.GONE);
    }
}
