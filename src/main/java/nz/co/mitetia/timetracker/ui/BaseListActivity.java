package nz.co.mitetia.timetracker.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import nz.co.mitetia.timetracker.ui.widget.ClickableRecyclerView;
import sectionadapter.CursorAdapter;

/**
 * A base class which can display a list of items. Sets up a {@link ClickableRecyclerView}.
 */
public class BaseListActivity extends AppCompatActivity {
    protected ClickableRecyclerView listView;
    protected RecyclerView.Adapter adapter;
    protected View emptyView;

    /**
     * Sets the adapter to use for this list.
     * @param adapter the adapter to use
     */
    public void setListAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(this.adapter);

        // Registered only when there is an empty view and the adapter is a CursorAdapter, since
        // EmptyViewObserver casts the adapter to CursorAdapter.
        if (emptyView != null && this.adapter instanceof CursorAdapter) {
            this.adapter.registerAdapterDataObserver(new EmptyViewObserver(this));
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Looked up here so both views exist as soon as setContentView has run. A layout without
        // android.R.id.list fails at once.
        emptyView = findViewById(android.R.id.empty);
        listView = findViewById(android.R.id.list);

        if (listView == null) {
            throw new RuntimeException(
                    "Content must have a ClickableRecyclerView whose id attribute is " +
                            "'android.R.id.list'");
        }

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setHasFixedSize(true);
    }
}
