/*
 * Positive button of the discard dialog; onClick does nothing, so the click only dismisses the
 * dialog and editing goes on.
 */
package nz.co.mitetia.timetracker.ui;

import android.content.DialogInterface;

class ContinueEditingClickListener implements DialogInterface.OnClickListener {
    final DetailActivity activity;

    ContinueEditingClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
