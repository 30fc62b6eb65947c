/*
 * Drives the category list and the category editor in Robolectric. Each test starts from
 * RecordsActivity with one "Work" category and one finished record. From there it reaches
 * CategoriesActivity through the options menu, or opens CategoryDetailActivity directly with an
 * intent. It then works the name field, colour circles, toolbar menu and close button. Results are
 * checked through toasts, dialogs, the finishing state and fresh RecordRepository reads. Tasks run
 * inline, and the main looper is idled after each action so loaders refresh the lists before
 * assertions.
 */
package nz.co.mitetia.timetracker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.chart.RecordRepository;
import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.TestSupport;
import nz.co.mitetia.timetracker.ui.widget.CheckableCircleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryEditTest {
    /**
     * Id of the seeded "Work" category, used for intent extras and repository lookups.
     */
    private long work;
    private RecordsActivity records;
    private CategoryDetailActivity detail;
    /**
     * The category_colors resource; a circle's index in the editor matches its index here.
     */
    private int[] palette;

    @Before
    public void setUp() {
        // Must run before any activity starts, so background tasks finish synchronously inside
        // idle().
        TestSupport.runTasksInline();
        work = TestSupport.insertCategory("Work", "#1976D2");
        long now = System.currentTimeMillis();
        // A finished record from a minute to half a minute ago, so the records list has content.
        TestSupport.insertRecord(work, now - 60000L, now - 30000L);
        records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        TestSupport.idle();
        palette = records.getResources().getIntArray(R.array.category_colors);
    }

    /**
     * The menu handler must report the item as handled. The intent it started is then captured and
     * used to build the real activity, and idling lets the list load.
     */
    private CategoriesActivity openCategories() {
        assertTrue(records.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_categories)));
        Intent intent = shadowOf(records).getNextStartedActivity();
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        TestSupport.idle();
        return categories;
    }

    private RecyclerView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /**
     * getChildAt uses the index among laid-out children, so this works only for rows that are on
     * screen.
     */
    private String name(Activity activity, int row) {
        return ((TextView) list(activity).getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    /**
     * onItemTap has to accept the tap before onItemActivated starts the editor. The intent that
     * was started is then opened as the new detail.
     */
    private void openRow(CategoriesActivity categories, int row) {
        View view = list(categories).getChildAt(row);
        assertTrue(categories.onItemTap(view, row));
        categories.onItemActivated(view, row);
        openDetail(shadowOf(categories).getNextStartedActivity());
    }

    private void openDetail(Intent intent) {
        // Replaces the current editor reference; the previous instance is left as it was.
        detail = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
    }

    private Toolbar toolbar() {
        return detail.findViewById(R.id.app_bar);
    }

    private int toolbarColor() {
        // Assumes the toolbar background is a plain ColorDrawable; any other drawable makes this
        // cast throw.
        return ((ColorDrawable) toolbar().getBackground()).getColor();
    }

    private CheckableCircleView circle(int index) {
        return (CheckableCircleView) ((ViewGroup) detail.findViewById(R.id.color_container)).getChildAt(index);
    }

    private EditText nameEdit() {
        return detail.findViewById(R.id.edit_name);
    }

    /**
     * Runs the action by id without a visible menu, then idles so an async save or delete
     * completes.
     */
    private void menu(int id) {
        toolbar().getMenu().performIdentifierAction(id, 0);
        TestSupport.idle();
    }

    /**
     * The toolbar's navigation close button is an ImageButton, so this clicks it by clicking every
     * ImageButton child.
     */
    private void close() {
        for (int i = 0; i < toolbar().getChildCount(); i++) {
            if (toolbar().getChildAt(i) instanceof ImageButton) {
                toolbar().getChildAt(i).performClick();
            }
        }
    }

    /**
     * Uses the most recent dialog shown anywhere in the test. It clicks the given button constant
     * and idles before returning the dialog for further checks.
     */
    private AlertDialog clickDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        TestSupport.idle();
        return dialog;
    }

    /**
     * Reads the stored name afresh, so it shows whether a rejected save wrote anything.
     */
    private String workName() {
        return new RecordRepository(records).findById(work).getName();
    }

    @Test
    public void addRowOpensAnEmptyEditorAndSavingInsertsSortedIgnoringCase() {
        CategoriesActivity categories = openCategories();
        // With one category the list holds three rows, and the add row is last, at index 2.
        assertEquals(3, list(categories).getAdapter().getItemCount());
        assertEquals("Add new category", name(categories, 2));
        openRow(categories, 2);

        assertEquals("", nameEdit().getText().toString());
        // A new category starts on the first colour, the toolbar uses palette[0], and delete is
        // hidden because there is nothing to delete.
        assertTrue(circle(0).isChecked());
        assertEquals(palette[0], toolbarColor());
        assertFalse(toolbar().getMenu().findItem(R.id.action_delete).isVisible());
        menu(R.id.action_save);
        assertEquals("This field is required", nameEdit().getError().toString());
        // An empty name blocks the save, so the editor stays open.
        assertFalse(detail.isFinishing());

        nameEdit().setText("banana");
        circle(2).performClick();
        menu(R.id.action_save);
        assertEquals("Category banana added", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        TestSupport.idle();
        // "banana" sorts before "Work" even though lowercase b (0x62) comes after uppercase W
        // (0x57) in plain code order. This shows the sort ignores case.
        assertEquals("banana", name(categories, 1));
        assertEquals("Work", name(categories, 2));
        // Circle 2 is stored as this colour string.
        assertEquals("#AD1457", new RecordRepository(records).findByName("banana").getColor());
    }

    @Test
    public void nameChecksShowTheirErrorAndSaveNothingButTheOwnNameIsKept() {
        // A second category exists so that the duplicate-name case has something to clash with.
        TestSupport.insertCategory("Apple", "#D32F2F");
        openDetail(new Intent().putExtra("extra_category_id", work));
        String[][] cases = {{"", "This field is required"},
                {" Play", "The name can't start with a space"},
                {"Apple", "A category with this name already exists"}};
        for (String[] c : cases) {
            nameEdit().setText(c[0]);
            menu(R.id.action_save);
            // Each bad name shows its own error text, leaves the editor open and leaves the stored
            // name untouched.
            assertEquals(c[1], nameEdit().getError().toString());
            assertFalse(detail.isFinishing());
            assertEquals("Work", workName());
        }
        // Keeping the category's own name does not count as a duplicate of itself.
        nameEdit().setText("Work");
        circle(7).performClick();
        menu(R.id.action_save);
        assertTrue(detail.isFinishing());
        assertEquals("Category updated", ShadowToast.getTextOfLatestToast());
        assertEquals("#00796B", new RecordRepository(records).findById(work).getColor());
    }

    @Test
    public void editingRecoloursTheToolbarAndTheRecordsListShowsTheNewNameAndColour() {
        openRow(openCategories(), 1);
        assertEquals("Work", nameEdit().getText().toString());
        // The stored "#1976D2" is shown as circle 5 and as the toolbar colour.
        assertTrue(circle(5).isChecked());
        assertEquals(palette[5], toolbarColor());
        assertTrue(toolbar().getMenu().findItem(R.id.action_delete).isVisible());

        circle(7).performClick();
        // Clicking the checked circle again keeps it checked; it does not toggle off.
        circle(7).performClick();
        assertTrue(circle(7).isChecked());
        // Only one circle is checked at a time, and the toolbar follows the selection.
        assertFalse(circle(5).isChecked());
        assertEquals(palette[7], toolbarColor());
        // A null checked drawable is accepted and read back as null.
        circle(5).setCheckedDrawable(null);
        assertNull(circle(5).getCheckedDrawable());
        nameEdit().setText("Play");
        menu(R.id.action_save);
        assertEquals("Category updated", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());

        TestSupport.idle();
        CheckableCircleView circle = list(records).getChildAt(1).findViewById(R.id.circle);
        // After idling, the records list row shows the first letter of the new name in the new
        // colour.
        assertEquals("P", circle.getText());
        assertEquals(palette[7], circle.getCircleColor());
    }

    @Test
    public void deleteAsksFirstAndConfirmedRemovesTheCategoryAndItsRecordsFromTheList() {
        openDetail(new Intent().putExtra("extra_category_id", work));
        menu(R.id.action_delete);
        // Cancelling the confirmation closes only the dialog; the editor stays open and the
        // category stays stored.
        assertEquals("Delete category?", shadowOf(clickDialog(AlertDialog.BUTTON_NEGATIVE)).getTitle());
        assertFalse(detail.isFinishing());
        assertEquals("Work", workName());

        menu(R.id.action_delete);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Category deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertNull(new RecordRepository(records).findById(work));
        // The list is empty afterwards, so the category's record went too.
        assertEquals(0, list(records).getAdapter().getItemCount());
    }

    @Test
    public void closingAsksToDiscardOnlyWhenSomethingChanged() {
        Intent intent = new Intent().putExtra("extra_category_id", work);
        openDetail(intent);
        // Nothing was edited, so close finishes at once and no dialog is ever shown.
        close();
        assertTrue(detail.isFinishing());
        assertNull(ShadowAlertDialog.getLatestDialog());

        openDetail(intent);
        circle(0).performClick();
        close();
        // Here the positive button keeps the editor open: the dialog closes and nothing finishes.
        AlertDialog dialog = clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Discard your changes?", shadowOf(dialog).getMessage());
        assertFalse(dialog.isShowing());
        assertFalse(detail.isFinishing());

        nameEdit().setText("Work");
        circle(5).performClick();
        // Changes are measured against the stored values, so putting the original name and colour
        // back clears them.
        assertFalse(detail.hasChanges());
        // An emptied name counts as a change.
        nameEdit().setText("");
        assertTrue(detail.hasChanges());
        close();
        // The negative button discards the edits and finishes, and the stored name stays "Work".
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(detail.isFinishing());
        assertEquals("Work", workName());

        // A new-category editor with no id extra finishes on close without asking, even after a
        // name was typed.
        openDetail(new Intent(records, CategoryDetailActivity.class));
        nameEdit().setText("New");
        close();
        assertTrue(detail.isFinishing());
    }
}
