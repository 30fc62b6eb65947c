/*
 * Click handler that finishes the LocaleConfigActivity at once, with no save or confirmation step.
 */
package nz.co.mitetia.timetracker.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final LocaleConfigActivity activity;

    FinishClickListener(LocaleConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
