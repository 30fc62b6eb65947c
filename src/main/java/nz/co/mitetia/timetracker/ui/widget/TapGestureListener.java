/*
 * Gesture listener that reports a single tap as handled when the finger lifts, which the item
 * touch listener treats as a click; other gestures keep the default result.
 */
package nz.co.mitetia.timetracker.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ClickableRecyclerView view;

    TapGestureListener(ClickableRecyclerView view) {
        this.view = view;

    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
