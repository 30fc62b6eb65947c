/*
 * Dialog button handler on the locale config screen that only cancels its dialog, leaving the
 * adapter's selection as it is.
 */
package nz.co.mitetia.timetracker.ui;

import android.content.DialogInterface;

class LocaleCancelListener implements DialogInterface.OnClickListener {
    final LocaleConfigActivity activity;

    LocaleCancelListener(LocaleConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
