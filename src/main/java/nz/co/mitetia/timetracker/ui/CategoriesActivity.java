/*
 * Lists categories in a recycler view that is loaded asynchronously through the LoaderManager. In
 * edit mode a tap opens CategoryDetailActivity for that category, or for a new one from a special
 * row. In toggle mode, selected through an intent extra, a tap marks rows and the toggle menu
 * action starts or stops records for the chosen ids, shows a count toast and closes the screen.
 */
package nz.co.mitetia.timetracker.ui;

import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.HashSet;
import java.util.List;

import app.chart.CacheUpdater;
import app.chart.RecordRepository;
import app.tasker.PluginFeatures;
import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.ui.widget.CategoriesRecyclerView;
import nz.co.mitetia.timetracker.ui.widget.CheckableCircleView;
import nz.co.mitetia.timetracker.ui.widget.ClickableRecyclerView;

public class CategoriesActivity extends BaseListActivity
        implements ClickableRecyclerView.ItemClickListener {
    private RecordRepository repository;

    /**
     * The adapter starts with a null cursor, and the loader started in onCreate supplies rows
     * later.
     */
    private void setupSelectionMode() {
        CategorySelectionAdapter adapter = new CategorySelectionAdapter(this, null);
        if (getIntent() != null && getIntent().getBooleanExtra("extra_toggle_records", false)) {
            adapter.setMode(CategorySelectionAdapter.Mode.MODE_TOGGLE);
        }
        setListAdapter(adapter);
    }

    @Override
    public boolean onItemTap(View view, int position) {
        CategorySelectionAdapter adapter = (CategorySelectionAdapter) this.adapter;
        // The tap result comes from the adapter's isItemViewType for that position.
        return adapter.isItemViewType(position);
    }

    @Override
    public void onItemActivated(View view, int position) {
        CategorySelectionAdapter adapter = (CategorySelectionAdapter) this.adapter;
        boolean special = adapter.isSpecialPosition(position);
        // Special rows always open the detail screen, even in toggle mode.
        if (special || adapter.getMode() == CategorySelectionAdapter.Mode.MODE_EDIT) {
            Intent detailIntent = new Intent(this, CategoryDetailActivity.class);
            Bundle activityOptions = null;
            // Special rows get neither the shared-element transition nor an id extra, so the
            // detail screen opens with no category and creates a new one.
            if (!special) {
                // Setup the shared element transition
                CheckableCircleView sharedView = view
                        .findViewById(R.id.circle);
                ViewCompat.setTransitionName(sharedView, "transition_name");
                activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedView, "transition_name").toBundle();
                detailIntent.putExtra("extra_category_id", adapter.getRowId(position));
                // The colour lets the detail screen tint itself to match the circle during the
                // transition.
                detailIntent.putExtra("extra_transition_color", sharedView.getCircleColor());
            }

            ContextCompat.startActivity(this, detailIntent, activityOptions);
        } else {
            adapter.setRowSelected(position, !adapter.isItemSelected(position));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories);

        repository = new RecordRepository(this);

        // 72dp is converted to pixels for the current density and used as the toolbar's start
        // content inset.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72f,
                getResources().getDisplayMetrics());

        Toolbar toolbar = findViewById(R.id.app_bar);
        toolbar.setContentInsetsRelative(px, 0);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupSelectionMode();
        listView.setOnItemClickListener(this);

        LoaderManager manager = getLoaderManager();
        // The list view itself must be a CategoriesRecyclerView, since it is cast to serve as the
        // loader callbacks.
        manager.initLoader(0, null, (CategoriesRecyclerView) listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_categories, menu);

        CategorySelectionAdapter adapter = (CategorySelectionAdapter) this.adapter;

        // The toggle item is only made visible in toggle mode.
        if (adapter.getMode() == CategorySelectionAdapter.Mode.MODE_TOGGLE) {
            menu.findItem(R.id.action_toggle).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_toggle) {
            HashSet<Long> active = ((CategorySelectionAdapter) adapter).getSelectedIds();
            HashSet<Long> eligible = active;
            // When PluginFeatures is enabled, CacheUpdater.toggleRecords decides the set of ids to
            // toggle in place of the raw selection.
            if (PluginFeatures.isEnabled()) {
                eligible = CacheUpdater.toggleRecords(this, repository, active);
            }
            List<Long> durations = repository.toggle(eligible);
            // nullable
            if (durations != null) {
                String message;
                // More than one duration gives the count toast, exactly one gives the singular
                // toast, and an empty list gives no toast.
                if (durations.size() > 1) {
                    message = String
                            .format(getResources().getString(R.string.toast_records_toggled),
                                    durations.size());
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                } else if (durations.size() == 1) {
                    message = getResources()
                            .getString(R.string.toast_record_toggled);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
            // The screen closes after toggling even when nothing was toggled.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
