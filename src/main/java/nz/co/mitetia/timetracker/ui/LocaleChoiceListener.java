package nz.co.mitetia.timetracker.ui;

import android.content.DialogInterface;

class LocaleChoiceListener implements DialogInterface.OnClickListener {

    final LocaleConfigActivity activity;

    LocaleChoiceListener(LocaleConfigActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the chosen dialog item index as the adapter's default action, then closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        CategorySelectionAdapter adapter = (CategorySelectionAdapter) this.activity.adapter;
        adapter.setDefaultAction(which);
        dialog.cancel();
    }
}
