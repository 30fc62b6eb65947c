// A small stand-in for an unserved third-party section cursor adapter, written from this app's
// callers: a RecyclerView adapter over a Cursor.
package sectionadapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

public abstract class CursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    private Cursor cursor;

    public CursorAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public boolean hasOpenCursor() {
        return cursor != null && !cursor.isClosed();
    }

    /** Returns the cursor moved to the given row. */
    public Cursor getItem(int cursorPosition) {
        cursor.moveToPosition(cursorPosition);
        return cursor;
    }

    @Override
    public int getItemCount() {
        return hasOpenCursor() ? cursor.getCount() : 0;
    }

    /** Keeps the new cursor and returns the old one unclosed; its loader owns it. */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }
}
