package nz.co.mitetia.timetracker.ui;

import android.content.DialogInterface;

/**
 * Discard button of the discard dialog. It calls a_2.b on the activity without saving.
 */
class DiscardClickListener implements DialogInterface.OnClickListener {
    final DetailActivity activity;

    DiscardClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        android.support.v4.app.a_2.b(activity);
    }
}
