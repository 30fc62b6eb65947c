/*
 * Shows the fixed TimeRange.LABELS string resource ids in a spinner, one row per label, and turns
 * each id into text through the stats activity. The closed spinner and its drop-down list use
 * separate row layouts. Both methods reuse a passed-in view and cast it straight to TextView, so
 * each layout's root must be a TextView.
 */
package nz.co.mitetia.timetracker.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.chart.TimeRange;
import nz.co.mitetia.timetracker.R;

class DateSpinnerAdapter extends BaseAdapter {
    final LayoutInflater inflater;
    final StatsActivity activity;

    DateSpinnerAdapter(StatsActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return TimeRange.LABELS.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the label's resource id boxed as an Integer, not the resolved text.
        return TimeRange.LABELS[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions shifted by one, so the first label has id 1 rather than 0.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_date_spinner, parent, false);
        }

        ((TextView) convertView).setText(activity.getString(TimeRange.LABELS[position]));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_date_spinner_dropdown, parent, false);
        }

        ((TextView) convertView).setText(activity.getString(TimeRange.LABELS[position]));

        return convertView;
    }
}
