/*
 * Confirm button for deleting a category: it deletes activity.category by id through the
 * repository, shows a short toast, then finishes the activity; category must be non-null here.
 */
package nz.co.mitetia.timetracker.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import nz.co.mitetia.timetracker.R;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final CategoryDetailActivity activity;
    DeleteConfirmListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.repository.deleteCategory(activity.category.getId());
        Toast.makeText(activity, activity.getString(R.string.toast_category_deleted),
                Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
