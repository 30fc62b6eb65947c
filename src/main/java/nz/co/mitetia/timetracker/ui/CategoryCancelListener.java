/*
 * Dialog button handler that only cancels the dialog it belongs to; nothing in the
 * CategoryDetailActivity is changed.
 */
package nz.co.mitetia.timetracker.ui;

import android.content.DialogInterface;

class CategoryCancelListener implements DialogInterface.OnClickListener {
    final CategoryDetailActivity activity;

    CategoryCancelListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
