package nz.co.mitetia.timetracker.ui;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the keyboard of nameEdit's window first. Then, like the navigation button, it shows the
 * discard dialog with unsaved changes or calls ActivityCompat.finishAfterTransition.
 */
class CloseClickListener implements View.OnClickListener {
    final CategoryDetailActivity activity;

    CloseClickListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.nameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (activity.hasChanges()) {
            activity.showDiscardDialog();

        } else {
            ActivityCompat.finishAfterTransition(activity);
        }
    }
}
