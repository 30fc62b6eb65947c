/*
 * After a full data change, shows the activity's empty view when the adapter's cursor is null,
 * closed or has no rows, and hides it otherwise; item-level notifications are not handled.
 */
package nz.co.mitetia.timetracker.ui;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import sectionadapter.CursorAdapter;

class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
    final BaseListActivity activity;

    EmptyViewObserver(BaseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        super.onChanged();

        Cursor c = ((CursorAdapter) activity.adapter).getCursor();
        activity.emptyView.setVisibility(c == null || c.isClosed() || c.getCount() == 0
                ? View.VISIBLE
                : View.GONE);
    }
}
