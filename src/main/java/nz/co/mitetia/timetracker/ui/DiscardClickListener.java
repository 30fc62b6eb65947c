package nz.co.mitetia.timetracker.ui;

import android.support.v4.app.ActivityCompat;
import android.content.DialogInterface;

/**
 * Discard button of the discard dialog. It calls ActivityCompat.finishAfterTransition on the
 * activity without saving.
 */
class DiscardClickListener implements DialogInterface.OnClickListener {
    final DetailActivity activity;

    DiscardClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.finishAfterTransition(activity);
    }
}
