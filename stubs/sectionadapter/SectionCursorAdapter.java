// A small stand-in for an unserved third-party section cursor adapter, written from this app's
// callers: cursor rows grouped under section rows. A run of consecutive rows with equal sections
// shares one section row, placed before them.
package sectionadapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.TreeMap;

public abstract class SectionCursorAdapter<T, S extends RecyclerView.ViewHolder, H extends ViewHolder>
        extends CursorAdapter<RecyclerView.ViewHolder> {
    private final int sectionLayout;
    private final int itemLayout;

    /** Adapter position of each section row, mapped to its section. */
    protected TreeMap<Integer, T> sections;

    public SectionCursorAdapter(Context context, Cursor cursor, int flags, int sectionLayout,
            int itemLayout) {
        super(context, cursor);
        this.sectionLayout = sectionLayout;
        this.itemLayout = itemLayout;
        sections = buildSections(cursor);
    }

    private TreeMap<Integer, T> buildSections(Cursor cursor) {
        TreeMap<Integer, T> result = new TreeMap<>();
        if (cursor == null) {
            return result;
        }
        T last = null;
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            T section = getSectionFromCursor(cursor);
            if (result.isEmpty() || !section.equals(last)) {
                result.put(cursor.getPosition() + result.size(), section);
                last = section;
            }
        }
        return result;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        sections = buildSections(newCursor);
        return super.swapCursor(newCursor);
    }

    @Override
    public int getItemCount() {
        return hasOpenCursor() ? super.getItemCount() + sections.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? 0 : 1;
    }

    public boolean isSection(int position) {
        return sections.containsKey(position);
    }

    /** The adapter position less the section rows at or before it. */
    public int getCursorPosition(int position) {
        return position - sections.headMap(position, true).size();
    }

    public int getPositionForSection(int sectionIndex) {
        return new ArrayList<>(sections.keySet()).get(sectionIndex);
    }

    public Object[] getSections() {
        return sections.values().toArray();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(sectionLayout, parent, false);
            return createSectionViewHolder(view, parent);
        }
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        return createItemViewHolder(view, parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSection(position)) {
            bindSectionViewHolder((S) holder, position, sections.get(position));
        } else {
            bindItemViewHolder((H) holder, getItem(getCursorPosition(position)));
        }
    }

    protected abstract T getSectionFromCursor(Cursor cursor);

    protected abstract S createSectionViewHolder(View view, ViewGroup parent);

    protected abstract void bindSectionViewHolder(S holder, int position, T section);

    protected abstract H createItemViewHolder(View view, ViewGroup parent, int viewType);

    protected abstract void bindItemViewHolder(H holder, Cursor cursor);
}
