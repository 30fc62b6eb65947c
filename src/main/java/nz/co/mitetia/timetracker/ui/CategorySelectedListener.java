/*
 * Applies a spinner category choice to the activity: the record being edited takes the category
 * id, and the toolbar is recoloured to match.
 */
package nz.co.mitetia.timetracker.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

class CategorySelectedListener implements AdapterView.OnItemSelectedListener {

    final RecordDetailActivity activity;

    CategorySelectedListener(RecordDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item is cast to a Cursor; column 0 is read as the id and column 2 as a colour
        // string, which Color.parseColor rejects by throwing if it is malformed.
        final Cursor category = (Cursor) activity.categorySpinner.getItemAtPosition(position);
        activity.editedRecord.setCategoryId(category.getLong(0));
        activity.setToolbarColor(Color.parseColor(category.getString(2)));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing
    }
}
