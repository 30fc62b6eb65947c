/*
 * RecyclerView that turns single taps on its children into ItemClickListener calls. It does this
 * by feeding touches through a tap-only gesture detector inside an item touch listener built in
 * the constructor.
 */
package nz.co.mitetia.timetracker.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;

public class ClickableRecyclerView extends RecyclerView {

    /**
     * Read on every tap by the touch listener, so it can be set or replaced at any time; null
     * means taps are ignored.
     */
    ItemClickListener itemClickListener;

    public ClickableRecyclerView(Context context) {
        this(context, null);
    }

    public ClickableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final GestureDetector gestureDetector = new GestureDetector(context, new TapGestureListener(this));
        this.addOnItemTouchListener(new RecyclerTouchListener(this, gestureDetector));
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * onItemTap runs first for each tap; onItemActivated follows only when it returns true.
     */
    public interface ItemClickListener {

        void onItemActivated(View view, int position);

        boolean onItemTap(View v, int position);
    }
}
