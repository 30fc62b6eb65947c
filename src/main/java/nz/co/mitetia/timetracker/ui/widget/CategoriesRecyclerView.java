/*
 * Category list that loads categories through a CursorLoader and swaps each result into its
 * CategorySelectionAdapter, and that saves the adapter's selection across instance-state changes.
 * Saved state is a Bundle holding the parent's state under "instanceState", plus either the
 * plugin-mode choice (action, position, filter text) or the selected category ids. Restoring
 * unpacks those keys back into the adapter before handing the nested parent state on. Every
 * getAdapter call casts, relying on setAdapter throwing for any other adapter type.
 */
package nz.co.mitetia.timetracker.ui.widget;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import app.chart.RecordRepository.CategoryColumns;
import nz.co.mitetia.timetracker.provider.Contract;
import nz.co.mitetia.timetracker.ui.CategorySelectionAdapter;
import org.apache.commons.lang3.ArrayUtils;

import java.util.Arrays;
import java.util.HashSet;

public class CategoriesRecyclerView extends ClickableRecyclerView
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public CategoriesRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoriesRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        this.getAdapter().swapCursor(data);
    }

    @Override
    public CategorySelectionAdapter getAdapter() {
        return (CategorySelectionAdapter) super.getAdapter();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all categories with the shared projection and no filter, ordered by name
        // case-insensitively, so "apple" sorts before "Banana".
        return new CursorLoader(this.getContext(), Contract.Categories.CONTENT_URI,
                CategoryColumns.PROJECTION, null, null, "LOWER(category_name) ASC");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        this.getAdapter().swapCursor(null);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a Bundle goes to the parent unchanged; a Bundle is unwrapped to
        // the nested parent state stored under "instanceState".
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            state = b.getParcelable("instanceState");

            if (b.containsKey("selected_categories")) {
                // The saved long[] is boxed and put in a HashSet, so any duplicate ids collapse.
                Long[] selected = ArrayUtils.toObject(b.getLongArray("selected_categories"));
                HashSet<Long> set = new HashSet<>(Arrays.asList(selected));
                this.getAdapter().setSelectedIds(set);
            }

            if (b.containsKey("selected_position")) {
                this.getAdapter().setSelectedIndex(b.getInt("selected_position"));
            }

            if (b.containsKey("selected_action")) {
                this.getAdapter().setDefaultAction(b.getInt("selected_action"));
            }

            if (b.containsKey("selected_variable")) {
                this.getAdapter().setFilterText(b.getString("selected_variable"));
            }
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();

        HashSet<Long> selected = this.getAdapter().getSelectedIds();

        // In either plugin mode the action, position and filter text are saved and the selected
        // ids are not; in other modes ids are saved only when at least one exists.
        if (this.getAdapter().getMode() == CategorySelectionAdapter.Mode.MODE_TASKER ||
                this.getAdapter().getMode() == CategorySelectionAdapter.Mode.MODE_LOCALE) {
            b.putInt("selected_action", this.getAdapter().getDefaultAction());
            b.putInt("selected_position", this.getAdapter().getSelectedIndex());
            b.putString("selected_variable", this.getAdapter().getFilterText());
        } else if (selected.size() > 0) {
            Long[] arr = selected.toArray(new Long[selected.size()]);
            b.putLongArray("selected_categories", ArrayUtils.toPrimitive(arr));
        }

        b.putParcelable("instanceState", super.onSaveInstanceState());

        return b;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (!(adapter instanceof CategorySelectionAdapter)) {
            throw new UnsupportedOperationException("Adapter is not an instance of CategoriesAdapter");
        }
    }
}
