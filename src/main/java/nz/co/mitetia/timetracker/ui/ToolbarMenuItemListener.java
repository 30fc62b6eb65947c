/*
 * Menu handler for the category detail toolbar: save runs when there is no category yet or when it
 * has changes, and otherwise the activity finishes after its transition. Other items fall through
 * to the activity's own onMenuItemClick.
 */
package nz.co.mitetia.timetracker.ui;

import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import nz.co.mitetia.timetracker.R;

class ToolbarMenuItemListener implements Toolbar.OnMenuItemClickListener {
    final CategoryDetailActivity activity;

    ToolbarMenuItemListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            if (activity.category == null || activity.hasChanges()) {
                activity.save();

            } else {
                ActivityCompat.finishAfterTransition(activity);
            }

            return true;
        }

        return activity.onMenuItemClick(item);
    }
}
