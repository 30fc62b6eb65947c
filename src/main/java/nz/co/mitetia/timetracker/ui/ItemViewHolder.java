/*
 * Recycler view holder that wraps an item view and keeps the records adapter it was built with.
 */
package nz.co.mitetia.timetracker.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemViewHolder extends RecyclerView.ViewHolder {

    final RecordsAdapter adapter;

    ItemViewHolder(RecordsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
