/*
 * Forwards a check on a CheckableCircleView to the CategoryDetailActivity: a circle that becomes
 * checked is passed to selectColor, and unchecking does nothing.
 */
package nz.co.mitetia.timetracker.ui;

import nz.co.mitetia.timetracker.ui.widget.CheckableCircleView;

class CircleCheckListener implements CheckableCircleView.OnCheckedListener {
    final CategoryDetailActivity activity;
    final CheckableCircleView view;

    CircleCheckListener(CategoryDetailActivity activity, CheckableCircleView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        if (checked) {
            activity.selectColor(view);
        }
    }
}
