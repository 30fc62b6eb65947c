package nz.co.mitetia.timetracker.ui;

import android.content.DialogInterface;

class ClearSelectionListener implements DialogInterface.OnClickListener {
    final LocaleConfigActivity activity;

    ClearSelectionListener(LocaleConfigActivity activity) {
        this.activity = activity;
    }

    /**
     * If a row was selected, clearing to Integer.MIN_VALUE also resets defaultAction and filterText
     * in setSelectedIndex.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((CategorySelectionAdapter) activity.adapter).setSelectedIndex(Integer.MIN_VALUE);
        dialog.cancel();
    }
}
