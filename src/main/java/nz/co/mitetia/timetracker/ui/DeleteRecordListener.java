/*
 * Dialog button handler that deletes the activity's original record through its repository, shows
 * a short toast and finishes the activity.
 */
package nz.co.mitetia.timetracker.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import app.chart.ChartUpdater;
import app.tasker.PluginFeatures;
import nz.co.mitetia.timetracker.R;

class DeleteRecordListener implements DialogInterface.OnClickListener {

    final RecordDetailActivity activity;

    DeleteRecordListener(RecordDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The chart update runs before the delete, with the same record id, and only while the
        // plugin feature is enabled.
        if (PluginFeatures.isEnabled()) {
            new ChartUpdater(this.activity).updateRecord(this.activity.originalRecord.getRecordId());
        }

        // Delete the record
        this.activity.repository.delete(this.activity.originalRecord.getRecordId());

        // Show toast
        Toast.makeText(this.activity, this.activity.getString(R.string.toast_record_deleted), Toast.LENGTH_SHORT).show();

        // Finish the activity
        this.activity.finish();
    }
}
