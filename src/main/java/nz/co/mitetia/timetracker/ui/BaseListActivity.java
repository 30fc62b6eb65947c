package nz.co.mitetia.timetracker.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import nz.co.mitetia.timetracker.ui.widget.ClickableRecyclerView;

/**
 * A base class which can display a list of items. Sets up a {@link ClickableRecyclerView}.
 */
public class BaseListActivity extends android.support.v7.app.m {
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

        // Registered only when there is an empty view and the adapter is a d_2, since
        // EmptyViewObserver casts the adapter to d_2.
        if (emptyView != null && this.adapter instanceof b.a.a.a.d_2) {
            this.adapter.a(new EmptyViewObserver(this));
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Looked up here so both views exist as soon as setContentView has run. A layout without
        // android.R.id.list fails at once.
        emptyView = findViewById(android.R.id.empty);
        listView = (ClickableRecyclerView) findViewById(android.R.id.list);

        if (listView == null) {
            throw new RuntimeException(
                    "Content must have a ClickableRecyclerView whose id attribute is " +
                            "'android.R.id.list'");
        }

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setHasFixedSize(true);
    }
}
