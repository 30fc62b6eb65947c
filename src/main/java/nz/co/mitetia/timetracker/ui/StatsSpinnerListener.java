/*
 * Applies the chosen time range to the stats graph and starts a loader whose id is the spinner
 * position, with the stats activity as callbacks.
 */
package nz.co.mitetia.timetracker.ui;

import android.view.View;
import android.widget.AdapterView;

class StatsSpinnerListener implements AdapterView.OnItemSelectedListener {
    final StatsActivity activity;

    StatsSpinnerListener(StatsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.graphView.getSeriesHelper().setRangeIndex(position);
        // initLoader reuses an existing loader with the same id, so each range keeps its own
        // loader.
        activity.getLoaderManager().initLoader(position, null, activity);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
