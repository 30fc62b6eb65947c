/*
 * Click handler installed by a checkable circle view: it toggles the checked state first, then
 * forwards the click to the view's own stored listener, if there is one.
 */
package nz.co.mitetia.timetracker.ui.widget;

import android.view.View;

class CheckableClickListener implements View.OnClickListener {

    final CheckableCircleView view;

    CheckableClickListener(CheckableCircleView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        this.view.toggle();

        if (this.view.clickListener != null) {
            this.view.clickListener.onClick(v);
        }
    }
}
