/*
 * Dialog button handler that cancels its dialog for whichever button was pressed, so the dialog's
 * cancel listener, if any, runs too.
 */
package nz.co.mitetia.timetracker.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final RecordDetailActivity activity;

    CancelClickListener(RecordDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
