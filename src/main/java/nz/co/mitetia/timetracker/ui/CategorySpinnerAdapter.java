/*
 * Spinner adapter over a category cursor: the collapsed view shows the name from column 1, and
 * dropdown rows add a circle tinted from the colour string in column 2. Both views read their rows
 * through getItem, which moves the single shared cursor.
 */
package nz.co.mitetia.timetracker.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.ui.widget.CheckableCircleView;

class CategorySpinnerAdapter extends BaseAdapter {

    final RecordDetailActivity activity;
    final Cursor cursor;
    final LayoutInflater inflater;

    CategorySpinnerAdapter(RecordDetailActivity activity,
                           Cursor cursor,
                           LayoutInflater inflater) {
        this.activity = activity;
        this.cursor = cursor;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = inflater.inflate(R.layout.list_item_category_spinner_dropdown, parent, false);
        }

        final Cursor item = this.getItem(position);

        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getString(1));
        ((CheckableCircleView) row.findViewById(android.R.id.icon)).setCircleColor(Color.parseColor(item.getString(2)));

        return row;
    }

    @Override
    public Cursor getItem(int position) {
        // Returns the shared cursor itself, positioned at the row, so it is only valid until the
        // next getItem call; read its columns at once.
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the 1-based position, not a cursor column: position 0 gives id 1.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = inflater.inflate(R.layout.list_item_category_spinner, parent, false);
        }

        // The collapsed layout's root view is cast straight to TextView, so that layout must be a
        // single TextView.
        final Cursor item = this.getItem(position);

        ((TextView) row).setText(item.getString(1));

        return row;
    }
}
