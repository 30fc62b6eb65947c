/*
 * Click handler on the records screen that starts the categories screen with the boolean extra
 * "extra_toggle_records" set to true.
 */
package nz.co.mitetia.timetracker.ui;

import android.content.Intent;
import android.view.View;

class OpenCategoriesListener implements View.OnClickListener {

    final RecordsActivity activity;

    OpenCategoriesListener(RecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(this.activity, CategoriesActivity.class);
        intent.putExtra("extra_toggle_records", true);
        this.activity.startActivity(intent);
    }
}
