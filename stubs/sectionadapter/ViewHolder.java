// A small stand-in for an unserved third-party section cursor adapter, written from this app's
// callers: the base of the item rows' view holders.
package sectionadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
        super(itemView);
    }
}
