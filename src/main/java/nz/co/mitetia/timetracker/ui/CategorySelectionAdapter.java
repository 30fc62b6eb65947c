/*
 * Binds a cursor of categories (column 0 id, 1 title, 2 colour string) into a one-section list,
 * followed by extraRowCount special rows after super.getItemCount(). Selection works in one of two
 * ways chosen by Mode. Single mode keeps one list position in selectedIndex. Multi mode keeps
 * category ids in selectedIds and derives allSelected from their count. swapCursor rebuilds the
 * Category list, restores the single selection from selectedIds and reapplies allSelected, so the
 * selection survives cursor reloads. Positions run section headers first, then cursor row i at
 * sections.size() + i, then the special rows.
 */
package nz.co.mitetia.timetracker.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.chart.Category;
import app.tasker.LocaleBundles;
import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.ui.widget.CheckableCircleView;
import sectionadapter.SectionCursorAdapter;
import sectionadapter.ViewHolder;

public class CategorySelectionAdapter
        extends SectionCursorAdapter<Integer, CategorySelectionAdapter.ItemViewHolder, CategorySelectionAdapter.ItemViewHolder> {
    /**
     * In multi mode this is true once every cursor row's id is in selectedIds; in stats mode it is
     * drawn on the section header row.
     */
    private boolean allSelected = false;
    /**
     * List position of the single selection, with Integer.MIN_VALUE meaning none; it may point at
     * a special row as well as a cursor row.
     */
    private int selectedIndex = Integer.MIN_VALUE;
    /**
     * Category ids from cursor column 0 selected in multi mode; swapCursor also reads it in single
     * mode to decide which position to select.
     */
    private HashSet<Long> selectedIds = new HashSet<>();
    /**
     * Categories read from the current cursor by swapCursor, emptied on each swap.
     */
    private List<Category> items = new ArrayList<>();

    private final String addNewLabel;
    private final int themeColor;
    private final String allLabel;
    private final int focusedColor;

    /**
     * Rows appended after the cursor rows, set by setMode: one add-new or variable row, or none.
     */
    private int extraRowCount;
    /**
     * Label of the Tasker special row while that row is selected; setSelectedIndex clears it when
     * an earlier selection moves.
     */
    private String filterText;
    /**
     * Passed to LocaleBundles.getActionDescriptionId for the selected row's description;
     * setSelectedIndex resets it to 0 along with filterText.
     */
    private int defaultAction;
    private Mode mode;
    private boolean singleMode = false;

    /**
     * mode is still null here, so setMode(MODE_EDIT) always takes effect and sets extraRowCount to
     * 1.
     */
    public CategorySelectionAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0, R.layout.list_item_category, R.layout.list_item_category);

        Resources res = context.getResources();
        addNewLabel = res.getString(R.string.add_new_category);
        themeColor = res.getColor(R.color.theme_primary);
        allLabel = res.getString(R.string.all_categories);
        focusedColor = res.getColor(R.color.focused_background);

        setMode(Mode.MODE_EDIT);
    }

    @Override
    protected ItemViewHolder createSectionViewHolder(View view, ViewGroup parent) {
        // Outside stats mode the header gets height 0, so only stats mode shows it, as the
        // all-categories row.
        if (mode != Mode.MODE_STATS) {
            view.getLayoutParams().height = 0;
        }

        return new ItemViewHolder(view);
    }

    /**
     * In single mode this moves selectedIndex to the position; a false selected on the selected
     * row reaches setSelectedIndex with the same index and changes nothing.
     */
    public void setRowSelected(int position, boolean selected) {
        if (selected == isItemSelected(position)) {
            return;
        }

        if (singleMode) {
            setSelectedIndex(position);

        } else {
            // The id is read from the cursor, so position must be a cursor row, not a header or
            // special row.
            long id = getRowId(position);

            boolean wasAllSelected = allSelected;

            if (selected) {
                selectedIds.add(id);
                if (!wasAllSelected) {
                    // All counts as selected once the id count equals getItemCount() - sections.size().
                    // For example, getItemCount() 6 and sections.size() 1 need 5 ids.
                    allSelected = selectedIds.size() == getItemCount() - sections.size();
                }

            } else {
                // Removing any id clears allSelected at once, with no count needed.
                selectedIds.remove(id);
                allSelected = false;
            }

            // In stats mode position getPositionForSection(0) draws allSelected (see
            // bindSectionViewHolder(holder, position, item)), so it is redrawn when the flag flips.
            if (mode == Mode.MODE_STATS && wasAllSelected != allSelected) {
                notifyItemChanged(getPositionForSection(0));
            }

            notifyItemChanged(position);
        }
    }

    /**
     * Only the selected row shows filterText, so only that row is redrawn.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;

        if (selectedIndex != Integer.MIN_VALUE) {
            notifyItemChanged(selectedIndex);
        }
    }

    /**
     * The given set object itself is kept, so later changes to the caller's set change the
     * selection too; allSelected uses the same count rule as setRowSelected.
     */
    public void setSelectedIds(HashSet<Long> selectedIds) {
        this.selectedIds = selectedIds;
        allSelected = this.selectedIds.size() == getItemCount() - sections.size();
        notifyDataSetChanged();
    }

    /**
     * A repeat of the current mode does nothing. MODE_EDIT leaves singleMode as it was, which is
     * false from the field initialiser unless an earlier mode set it.
     */
    public void setMode(Mode newMode) {
        if (newMode != mode) {
            mode = newMode;

            switch (mode) {
                case MODE_EDIT:
                    extraRowCount = 1;
                    break;

                case MODE_TASKER:
                    extraRowCount = 1;
                    singleMode = true;
                    break;

                case MODE_LOCALE:
                    extraRowCount = 0;
                    singleMode = true;
                    break;

                case MODE_TOGGLE:
                    extraRowCount = 1;
                    singleMode = false;
                    break;

                case MODE_STATS:
                    extraRowCount = 0;
                    singleMode = false;
                    break;
            }

            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindSectionViewHolder(ItemViewHolder holder, int position, Integer item) {
        // The header row gets content only in stats mode; in other modes it is left unbound at
        // zero height.
        if (mode == Mode.MODE_STATS) {
            holder.nameView.setText(allLabel);
            holder.circleView.setCircleColor(focusedColor);
            holder.circleView.setCheckedResource(R.drawable.ic_tick_24dp);
            holder.circleView.setChecked(allSelected);
            holder.itemView.setActivated(allSelected);
            holder.descriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindItemViewHolder(ItemViewHolder holder, Cursor cursor) {
        boolean selected;

        if (this.singleMode) {
            // selectedIndex is a list position. For example, sections.size() 1 and selectedIndex 3 select
            // cursor row 2.
            selected = cursor.getPosition() == selectedIndex - sections.size();

        } else {
            // Multi mode looks up the row id from column 0 in selectedIds.
            selected = selectedIds.contains(cursor.getLong(0));
        }

        String title = cursor.getString(1);
        holder.nameView.setText(title);
        holder.circleView.setText(title);
        holder.circleView.setChecked(selected);
        // Color.parseColor throws IllegalArgumentException if the column 2 string is not a colour
        // it can parse.
        holder.circleView.setCircleColor(Color.parseColor(cursor.getString(2)));
        holder.circleView.setCheckedResource(R.drawable.ic_tick_24dp);
        holder.itemView.setActivated(selected);

        // The action description appears only on the selected row in Tasker and locale modes.
        if (selected && (mode == Mode.MODE_TASKER || mode == Mode.MODE_LOCALE)) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(LocaleBundles.getActionDescriptionId(defaultAction));

        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }
    }

    /** Item count including the extra rows of the current mode. */
    @Override
    public int getItemCount() {
        return super.getItemCount() + extraRowCount;
    }

    @Override
    protected ItemViewHolder createItemViewHolder(View view, ViewGroup parent, int viewType) {
        return new ItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Special rows lie past the cursor rows, so they are bound here and never reach the
        // section adapter.
        if (isSpecialPosition(position)) {
            bindSpecialRow((ItemViewHolder) holder);

        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    private void bindSpecialRow(ItemViewHolder holder) {
        // Tasker mode draws the variable row, labelled with filterText once it is selected; any
        // other mode with a special row draws the add-new row.
        if (mode == Mode.MODE_TASKER) {
            holder.circleView.setCircleColor(0);
            holder.circleView.setChecked(true);
            holder.circleView.setCheckedResource(R.drawable.ic_tasker);

            // Selected when selectedIndex equals super.getItemCount(), the position swapCursor(Cursor) assigns when
            // filterText is set and no category matched.
            boolean selected = selectedIndex == super.getItemCount();
            holder.nameView.setText(filterText == null || !selected ? context.getString(R.string.use_variable) : filterText);
            holder.itemView.setActivated(selected);
            holder.descriptionView
                    .setVisibility(selected && (mode == Mode.MODE_TASKER || mode == Mode.MODE_LOCALE)
                            ? View.VISIBLE
                            : View.GONE);

            holder.descriptionView.setText(LocaleBundles.getActionDescriptionId(defaultAction));

        } else {
            holder.nameView.setText(addNewLabel);
            holder.circleView.setCircleColor(themeColor);
            holder.circleView.setChecked(true);
            holder.circleView.setCheckedResource(R.drawable.ic_add);
            holder.descriptionView.setVisibility(View.GONE);
            holder.itemView.setActivated(false);
        }
    }

    @Override
    protected Integer getSectionFromCursor(Cursor cursor) {
        // Every row maps to section key 1, so all categories share one section.
        return 1;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        final Cursor result = super.swapCursor(cursor);
        // Rebuilt on every cursor swap, and cleared even when hasOpenCursor() is false.
        items.clear();

        if (hasOpenCursor()) {
            // Rewinds to before the first row so the loop reads every row, wherever the cursor was
            // left.
            cursor.moveToPosition(-1);

            while (cursor.moveToNext()) {
                Category item = new Category();
                item.loadFromCursor(cursor);
                items.add(item);
                // In single mode a stored id picks the selected position, offset by sections.size().
                if (singleMode && selectedIds.contains(item.getId())) {
                    // Each matching row calls setSelectedIndex, so the last match wins; moving
                    // away from an earlier selection also clears filterText and defaultAction.
                    setSelectedIndex(cursor.getPosition() + sections.size());
                }
            }
        }

        // With no category matched but a filterText set, the first special row, at
        // super.getItemCount(), becomes the selection.
        if (selectedIndex == Integer.MIN_VALUE && filterText != null) {
            setSelectedIndex(super.getItemCount());
        }

        // Clearing the flag first lets setAllSelected(true) get past its no-change check and add
        // the ids of the newly loaded rows.
        if (allSelected) {
            this.allSelected = false;
            setAllSelected(true);
        }

        return result;
    }

    /**
     * Maps a list position to its cursor row and returns column 0 of that row, the id.
     */
    public long getRowId(int position) {
        return getItem(getCursorPosition(position)).getLong(0);
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isItemViewType(int position) {
        return getItemViewType(position) == 1;
    }

    public List<Category> getItems() {
        return items;
    }

    /**
     * True for the extra rows after the cursor rows; a section position is never special.
     */
    public boolean isSpecialPosition(int position) {
        return position >= super.getItemCount() && !isSection(position);
    }

    public int getDefaultAction() {
        return defaultAction;
    }

    /**
     * Single mode compares positions, while multi mode looks up the row's id, so there position
     * must be a cursor row.
     */
    public boolean isItemSelected(int position) {
        if (singleMode) {
            return position == selectedIndex;

        } else {
            return selectedIds.contains(getRowId(position));
        }
    }

    public HashSet<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * The selected row is redrawn so its description shows the new action.
     */
    public void setDefaultAction(int value) {
        defaultAction = value;

        if (selectedIndex != Integer.MIN_VALUE) {
            notifyItemChanged(selectedIndex);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * When a previous selection existed, any change resets defaultAction to 0 and filterText to
     * null. Both the old and the new position are passed to notifyItemChanged.
     */
    public void setSelectedIndex(int index) {
        if (index != selectedIndex) {
            int lastIndex = selectedIndex;
            selectedIndex = index;

            if (lastIndex != Integer.MIN_VALUE) {
                defaultAction = 0;
                filterText = null;
                notifyItemChanged(lastIndex);
            }

            if (selectedIndex != Integer.MIN_VALUE) {
                notifyItemChanged(selectedIndex);
            }
        }
    }

    public String getFilterText() {
        return filterText;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Ignored in single mode. Each cursor row goes through setRowSelected, which skips rows
     * already in the wanted state and redraws the rest.
     */
    public void setAllSelected(boolean allSelected) {
        if (allSelected == this.allSelected || singleMode) {
            return;
        }

        if (hasOpenCursor()) {
            // Cursor row i sits at position sections.size() + i.
            for (int i = 0, count = getCursor().getCount(); i < count; i++) {
                int position = sections.size() + i;
                setRowSelected(position, allSelected);
            }
        }

        // Set last, because the count rule in setRowSelected uses getItemCount(), which includes extra rows
        // and may not reach true by itself.
        this.allSelected = allSelected;
    }

    /**
     * Modes differ only in extraRowCount and singleMode, which setMode sets, and MODE_STATS also
     * shows the header row.
     */
    public enum Mode {
        MODE_EDIT,
        MODE_TOGGLE,
        MODE_STATS,
        MODE_LOCALE,
        MODE_TASKER
    }

    /**
     * Name, description and circle views of one row, used for both the header and the category
     * rows.
     */
    public static class ItemViewHolder extends ViewHolder {
        private final TextView nameView;
        private final TextView descriptionView;
        private final CheckableCircleView circleView;

        public ItemViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.name);
            descriptionView = view.findViewById(R.id.description);
            circleView = view.findViewById(R.id.circle);
        }
    }
}
