/*
 * Lists up to 500 records, latest adjusted start first, fed into a RecordsAdapter by a cursor
 * loader. Activating a record opens RecordDetailActivity with the record id and the row circle's
 * colour, and animates the circle as a shared element. Intents reaching the screen, at creation or
 * later, go through onNewIntent. There, a category id extra toggles that category, and otherwise,
 * with plug-in features on, the extras go to RecordSync.
 */
package nz.co.mitetia.timetracker.ui;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.HashSet;

import app.chart.RecordRepository;
import app.core.time.tracker.chart.RecordSync;
import app.notification.TimerNotifier;
import app.tasker.PluginFeatures;
import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.provider.Contract;
import nz.co.mitetia.timetracker.ui.widget.CheckableCircleView;
import nz.co.mitetia.timetracker.ui.widget.ClickableRecyclerView;

public class RecordsActivity extends BaseListActivity
        implements   LoaderManager.LoaderCallbacks<Cursor>,
        ClickableRecyclerView.ItemClickListener {


    @Override
    public void onItemActivated(View view, int position) {
        Intent intent = new Intent(this, RecordDetailActivity.class);
        CheckableCircleView circleView = view.findViewById(R.id.circle);
        // The same name is set on the view and given to makeSceneTransitionAnimation, which pairs
        // the shared element by that name.
        ViewCompat.setTransitionName(circleView, "transition_name");
        ActivityOptionsCompat options;
        options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this, circleView, "transition_name");

        // RecordDetailActivity reads this key in its onCreate to load the record.
        intent.putExtra("extra_record_id", ((RecordsAdapter) adapter).getRecordId(position));
        intent.putExtra("extra_transition_color", circleView.getCircleColor());
        ContextCompat.startActivity(this, intent, options.toBundle());
    }

    @Override
    public boolean onItemTap(View view, int position) {
        return ((RecordsAdapter) adapter).isRecord(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);

        // The timer notification is refreshed on every creation.
        TimerNotifier.updateNotification(getApplicationContext());

        Toolbar toolbar = this.findViewById(R.id.app_bar);
        this.setSupportActionBar(toolbar);
        this.findViewById(R.id.add_record_fab).setOnClickListener(new OpenCategoriesListener(this));

        // Set up list view
        setListAdapter(new RecordsAdapter(this, null));
        listView.setOnItemClickListener(this);
        getLoaderManager().initLoader(0, null, this);

        // A Stop intent that creates this screen is handled as onNewIntent handles it, once: a
        // recreated screen has a saved state and does not toggle again.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // The sort string also carries a LIMIT, capping the list at 500 rows.
        return new CursorLoader(this,
                Contract.Records.CONTENT_URI,
                RecordRepository.RecordColumns.PROJECTION, null, null,
                "record_adjusted_start DESC LIMIT 500");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_records, menu);
        return true;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((RecordsAdapter) this.adapter).swapCursor(data);
    }

    /**
     * Swapping in null keeps the adapter from reading a cursor the loader is releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((RecordsAdapter) this.adapter).swapCursor(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stored so that later getIntent calls see this intent instead of the first one.
        setIntent(intent);

        Bundle extras = intent.getExtras();

        if (extras == null) {
            return;
        }

        // A category id takes priority over sync extras. It toggles that category through a
        // one-element set and confirms with a toast.
        if (extras.containsKey("extra_category_id")) {
            long categoryId = extras.getLong("extra_category_id");
            RecordRepository repository = new RecordRepository(this);
            HashSet<Long> ids = new HashSet<>();
            ids.add(categoryId);
            repository.toggle(ids);
            Toast.makeText(this, getResources().getString(R.string.toast_record_toggled),
                Toast.LENGTH_SHORT).show();
        } else if (PluginFeatures.isEnabled()) {
            new RecordSync(getApplicationContext()).handleExtras(extras);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks
        int id = item.getItemId();

        Intent launchIntent = null;

        if (id == R.id.action_settings) {
            launchIntent = new Intent(this, SettingsActivity.class);
        } else if (id == R.id.action_stats) {
            launchIntent = new Intent(this, StatsActivity.class);
        } else if (id == R.id.action_edit_categories) {
            launchIntent = new Intent(this, CategoriesActivity.class);
        }

        // Only these three items are handled here; any other item goes to super.
        if (launchIntent != null) {
            startActivity(launchIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
