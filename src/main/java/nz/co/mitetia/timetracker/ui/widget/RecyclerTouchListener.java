/*
 * Item touch listener that watches touches without taking them and reports taps on child views to
 * the recycler's ItemClickListener.
 */
package nz.co.mitetia.timetracker.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    final ClickableRecyclerView view;
    final GestureDetector detector;

    RecyclerTouchListener(ClickableRecyclerView view, GestureDetector detector) {
        this.view = view;
        this.detector = detector;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Nothing
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        final View childView = rv.findChildViewUnder(e.getX(), e.getY());

        // Only events over a child reach the detector, which returns true when a single tap ends,
        // since TapGestureListener reports that as handled.
        if (childView != null && this.detector.onTouchEvent(e)) {
            if (this.view.itemClickListener != null) {
                // This can be RecyclerView.NO_POSITION (-1) when the child has no adapter
                // position, and it is passed on as it is.
                final int position = rv.getChildAdapterPosition(childView);

                if (this.view.itemClickListener.onItemTap(childView, position)) {
                    this.view.itemClickListener.onItemActivated(childView, position);
                }
            }
        }

        // Returning false leaves every event to the recycler and its children, so scrolling still
        // works and onTouchEvent is never called here.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Nothing
    }
}
