/*
 * Shows the category list in stats mode beside a graph, with a spinner that picks the period.
 * Loader 11 loads the categories into the list, then passes the adapter's Category list to the
 * graph's series helper. A loader whose id is the period feeds the helper's aggregation. Tapping
 * the header row or a category toggles the selection and redraws the graph. The spinner position
 * is saved as selected_position and reused on recreation as the TimeRange period and the graph
 * loader id.
 */
package nz.co.mitetia.timetracker.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import app.chart.TimeRange;
import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.ui.widget.CategoriesRecyclerView;
import nz.co.mitetia.timetracker.ui.widget.ClickableRecyclerView;
import nz.co.mitetia.timetracker.ui.widget.StatsGraphView;

/**
 * An activity representing stats from a list of Categories. Incorporates a {@link CategoriesRecyclerView}
 * and a {@link StatsGraphView} which is used to plot the graph.
 */
public class StatsActivity extends BaseListActivity implements ClickableRecyclerView.ItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    private Spinner sectionSpinner;
    StatsGraphView graphView;

    @Override
    public boolean onItemTap(View view, int position) {
        // Returns true and takes no other action.
        return true;
    }

    /**
     * When cursorAdapter.isSection(position) holds, the whole selection flips; otherwise only this row
     * flips. The graph redraws after either branch so it matches the selection.
     */
    @Override
    public void onItemActivated(View view, int position) {
        CategorySelectionAdapter cursorAdapter = (CategorySelectionAdapter) this.adapter;

        if (cursorAdapter.isSection(position)) {
            boolean allSelected = cursorAdapter.isAllSelected();
            cursorAdapter.setAllSelected(!allSelected);

        } else {
            boolean selected = cursorAdapter.isItemSelected(position);
            cursorAdapter.setRowSelected(position, !selected);
        }

        graphView.updateSeries();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        setSupportActionBar(findViewById(R.id.app_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        graphView = findViewById(R.id.graph);
        // Period 0 on a fresh start, otherwise the spinner position saved under selected_position.
        int period = 0;

        if (savedInstanceState != null) {
            period = savedInstanceState.getInt("selected_position", 0);
        }

        graphView.getSeriesHelper().setRange(new TimeRange(this, period));
        initSpinner();
        setUpAdapter(savedInstanceState);

        listView.setOnItemClickListener(this);

        // Loader 11 feeds the list, and the period doubles as the graph loader's id;
        // onCreateLoader routes by id.
        getLoaderManager().initLoader(11, null, this);
        getLoaderManager().initLoader(period, null, this);

        // Moves the spinner to the restored period when it is not already there.
        if (sectionSpinner.getSelectedItemPosition() != period) {
            sectionSpinner.setSelection(period);
        }
    }

    private void setUpAdapter(Bundle savedInstanceState) {
        // Created with no cursor; loader 11 supplies one later.
        CategorySelectionAdapter adapter = new CategorySelectionAdapter(this, null);
        adapter.setMode(CategorySelectionAdapter.Mode.MODE_STATS);

        // With no cursor yet, setAllSelected only sets the flag and swapCursor later selects the
        // loaded rows. The graph is given the adapter's own id set, and after recreation
        // onRestoreInstanceState does this instead.
        if (savedInstanceState == null) {
            adapter.setAllSelected(true);
            graphView.setActiveSeries(adapter.getSelectedIds());

        }

        setListAdapter(adapter);
    }

    private void initSpinner() {
        final LayoutInflater inflater = LayoutInflater.from(this);

        sectionSpinner = findViewById(R.id.app_bar_section_spinner);
        // The spinner does not save its own state; the period comes back through selected_position
        // instead.
        sectionSpinner.setSaveEnabled(false);
        sectionSpinner.setAdapter(new DateSpinnerAdapter(this, inflater));
        sectionSpinner.setOnItemSelectedListener(new StatsSpinnerListener(this));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 11 goes to the list's loader, and any other id makes a graph series loader.
        if (id == 11) {
            return ((CategoriesRecyclerView) listView).onCreateLoader(id, args);
        }

        return graphView.getSeriesHelper().createLoader(id);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 11) {
            ((CategoriesRecyclerView) listView).onLoadFinished(loader, cursor);
            // The list takes the cursor first, so the graph series are rebuilt from the freshly
            // loaded Category list.
            graphView.getSeriesHelper().updateSeries(((CategorySelectionAdapter) adapter).getItems());

        } else {
            // Other loaders hand their cursor to aggregation, keyed by loader id.
            graphView.getSeriesHelper().startAggregation(loader.getId(), cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == 11) {
            ((CategoriesRecyclerView) listView).onLoaderReset(loader);
            // A reset of the category loader clears the series with null; resets of graph loaders
            // are ignored.
            graphView.getSeriesHelper().updateSeries(null);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after the restored state is applied, so the graph gets the restored selected ids.
        graphView.setActiveSeries(((CategorySelectionAdapter) adapter).getSelectedIds());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back as the period.
        outState.putInt("selected_position", sectionSpinner.getSelectedItemPosition());
    }

    @Override
    protected void onStop() {
        // The graph load is cancelled before the activity stops.
        graphView.getSeriesHelper().cancelLoad();
        super.onStop();
    }
}
