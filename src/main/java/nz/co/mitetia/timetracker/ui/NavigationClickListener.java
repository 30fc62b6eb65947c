package nz.co.mitetia.timetracker.ui;

import android.support.v4.app.ActivityCompat;
import android.view.View;

/**
 * Close button. With unsaved changes the discard dialog is shown; otherwise
 * ActivityCompat.finishAfterTransition is called on the activity.
 */
class NavigationClickListener implements View.OnClickListener {
    final DetailActivity activity;

    NavigationClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.hasChanges()) {
            activity.showDiscardDialog();

        } else {
            ActivityCompat.finishAfterTransition(activity);
        }
    }
}
