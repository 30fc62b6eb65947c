/*
 * Drives the plug-in configuration screen and its fire broadcast end to end. open starts the
 * screen from an edit-setting intent with a given calling package, optionally carrying a saved
 * bundle, and it resets the activity and list fields. row, text, tap and done all read those
 * fields, so each test calls open first. The result bundle from done is fed back to open to check
 * restoring. Bundles built by LocaleBundles are sent through fire to check which records start or
 * stop and which toasts appear.
 */
package nz.co.mitetia.timetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.chart.Category;
import app.chart.RecordRepository;
import app.tasker.LocaleBundles;
import nz.co.mitetia.timetracker.ui.LocaleConfigActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalePluginTest {
    /**
     * The extra key under which both the edit result and the fire broadcast carry the setting's
     * bundle.
     */
    private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    private final Context context = RuntimeEnvironment.getApplication();
    private LocaleConfigActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.runTasksInline();
    }

    private void open(String caller, Bundle bundle) {
        Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING");
        edit.setClass(context, LocaleConfigActivity.class);
        if (bundle != null) edit.putExtra(BUNDLE, bundle);
        ActivityController<LocaleConfigActivity> controller = Robolectric.buildActivity(LocaleConfigActivity.class, edit);
        // Set before setup so the calling package is in place throughout the activity's creation.
        shadowOf(controller.get()).setCallingPackage(caller);
        activity = controller.setup().get();
        TestSupport.idle();
        list = activity.findViewById(android.R.id.list);
    }

    private View row(int position) {
        // The position has to be laid out, since findViewHolderForAdapterPosition returns null
        // otherwise.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        TextView view = row(position).findViewById(id);
        // A hidden view gives null, which tells a hidden description apart from an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** As RecyclerTouchListener passes a tap on a row. */
    private void tap(int position) {
        // The row is activated only when onItemTap returns true; idling afterwards lets any dialog
        // or list refresh settle.
        if (activity.onItemTap(row(position), position)) activity.onItemActivated(row(position), position);
        TestSupport.idle();
    }

    private Intent done() {
        Toolbar toolbar = activity.findViewById(R.id.app_bar);
        toolbar.getMenu().performIdentifierAction(R.id.action_done, 0);
        // The done action has to finish the screen both when a result is set and when it cancels.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void localeSetsUpACategoryAndAction() {
        long work = TestSupport.insertCategory("Work", "#3366CC");
        TestSupport.insertCategory("gym", "#33CC66");
        open("com.twofortyfouram.locale", null);
        assertEquals(3, list.getAdapter().getItemCount());
        // gym is listed before Work even though it was inserted after it.
        assertEquals("gym", text(1, R.id.name));
        assertEquals("Work", text(2, R.id.name));
        // The first tap activates the row with the default action. A second tap on the active row
        // opens the action dialog, whose third item is Stop timer.
        tap(2);
        assertTrue(row(2).isActivated());
        assertEquals("Start or stop timer", text(2, R.id.description));
        tap(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Action", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(2);
        TestSupport.idle();
        assertEquals("Stop timer", text(2, R.id.description));

        Intent result = done();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The blurb is the category name, then " - ", then the action.
        assertEquals("Work - Stop timer", result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
        Bundle bundle = result.getBundleExtra(BUNDLE);
        assertTrue(LocaleBundles.isBundleValid(bundle));
        assertEquals(work, LocaleBundles.getCategoryId(bundle));

        // Reopening with the saved bundle restores the selected row and its action.
        open("com.twofortyfouram.locale", bundle);
        assertTrue(row(2).isActivated());
        assertFalse(row(1).isActivated());
        assertEquals("Stop timer", text(2, R.id.description));

        // Pressing done with nothing selected cancels.
        open("com.twofortyfouram.locale", null);
        done();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Position 2 is the variable row here; the button decides whether the typed name is kept.
     */
    private void enterVariable(String name, int button) {
        tap(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Category name or variable", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.input)).setText(name);
        dialog.getButton(button).performClick();
        TestSupport.idle();
    }

    @Test
    public void taskerSetsUpAVariable() {
        TestSupport.insertCategory("Work", "#3366CC");
        open("net.dinglisch.android.taskerm", null);
        // With this calling package, a single category still gives three items, the extra one
        // being the variable row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Use a variable", text(2, R.id.name));
        // Cancelling leaves the row inactive. A name with a leading space is refused with a toast.
        // %project is accepted and becomes the row's name.
        enterVariable("%x", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(row(2).isActivated());
        enterVariable(" x", DialogInterface.BUTTON_POSITIVE);
        assertEquals("The name can't start with a space", ShadowToast.getTextOfLatestToast());
        assertFalse(row(2).isActivated());
        enterVariable("%project", DialogInterface.BUTTON_POSITIVE);
        assertTrue(row(2).isActivated());
        assertEquals("%project", text(2, R.id.name));

        Intent result = done();
        assertEquals("%project - Start or stop timer", result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
        Bundle bundle = result.getBundleExtra(BUNDLE);
        assertTrue(LocaleBundles.isBundleValid(bundle));
        assertTrue(LocaleBundles.isVariable(bundle));

        open("net.dinglisch.android.taskerm", bundle);
        assertTrue(row(2).isActivated());
        assertEquals("%project", text(2, R.id.name));
    }

    private void fire(Bundle bundle) {
        Intent fire = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING");
        fire.putExtra(BUNDLE, bundle);
        // Idling lets the receiver's work and its toasts finish before the checks run.
        context.sendBroadcast(fire);
        TestSupport.idle();
    }

    @Test
    public void firingActsByTheBundleAction() {
        long work = TestSupport.insertCategory("Work", "#3366CC");
        // An end of 0 makes the record a running one, started 90 s ago.
        TestSupport.insertRecord(work, System.currentTimeMillis() - 90000, 0);
        RecordRepository repository = new RecordRepository(context);
        Category category = repository.findById(work);
        // action: {start, other, toggle, end, start, end, toggle}; running after each
        int[] actions = {1, 3, 0, 2, 1, 2, 0};
        // Starting a running category, or ending a stopped one, changes nothing and shows no
        // toast, and action 3 changes nothing either.
        boolean[] running = {true, true, false, false, true, false, true};
        int[] toasts = {0, 0, 1, 1, 2, 3, 4};
        for (int i = 0; i < actions.length; i++) {
            fire(LocaleBundles.createBundle(context, category, actions[i]));
            assertEquals("step " + i, running[i], repository.isRunning(work));
            assertEquals("step " + i, toasts[i], ShadowToast.shownToastCount());
            // The stop after about 90 s reads 01:30; the pattern allows up to 01:59 for slow runs.
            if (i == 2) assertTrue(ShadowToast.getTextOfLatestToast().matches("Work stopped after 01:[3-5]\\d"));
        }
        assertEquals("Work started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firingFindsOrCreatesTheNamedCategory() {
        RecordRepository repository = new RecordRepository(context);
        long gym = TestSupport.insertCategory("Gym", "#33CC66");
        // A variable category is matched by name, so the existing Gym starts.
        fire(LocaleBundles.createBundle(context, new Category("Gym", true), 0));
        assertTrue(repository.isRunning(gym));
        // No category is named Swim, so one is created with a palette colour and started.
        fire(LocaleBundles.createBundle(context, new Category("Swim", true), 1));
        Category swim = repository.findByName("Swim");
        assertTrue(repository.isRunning(swim.getId()));
        assertEquals("Swim started", ShadowToast.getTextOfLatestToast());
        boolean inPalette = false;
        for (int color : context.getResources().getIntArray(R.array.category_colors)) {
            // Compares colours as upper-case "#RRGGBB", so 0xFF3366CC gives "#3366CC".
            inPalette |= String.format("#%06X", color & 0xFFFFFF).equals(swim.getColor());
        }
        assertTrue(inPalette);

        // A bundle in an older key set, carrying a name and the variable flag, is still acted on.
        Bundle old = new Bundle();
        old.putString("com.yourcompany.yourapp.extra.STRING_MESSAGE", "Run");
        old.putInt("com.yourcompany.yourcondition.extra.INT_VERSION_CODE", 1);
        old.putBoolean("com.example.timetracker.extra.BOOLEAN_VARIABLE", true);
        fire(old);
        assertTrue(repository.isRunning(repository.findByName("Run").getId()));

        repository.deleteCategory(gym);
        // A fixed category is not created, so after deletion the name is reported as missing.
        fire(LocaleBundles.createBundle(context, new Category("Gym", "#33CC66"), 0));
        assertEquals("No category named Gym", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        Bundle invalid = LocaleBundles.createBundle(context, swim, 0);
        // One extra key makes the bundle invalid: no toast appears, and Swim is not toggled.
        invalid.putString("extra", "x");
        fire(invalid);
        assertEquals(shown, ShadowToast.shownToastCount());
        assertTrue(repository.isRunning(swim.getId()));
    }

    @Test
    public void bundleKeyCountsAndBlurbCut() {
        Bundle fixed = LocaleBundles.createBundle(context, new Category("Work", "#3366CC"), 0);
        Bundle variable = LocaleBundles.createBundle(context, new Category("%x", true), 0);
        assertTrue(LocaleBundles.isBundleValid(fixed) && LocaleBundles.isBundleValid(variable));
        variable.putString("other", "x");
        assertFalse(LocaleBundles.isBundleValid(variable));
        fixed.putString("other", "x");
        assertFalse(LocaleBundles.isBundleValid(fixed));
        fixed.remove("other");
        // The variable flag is required even in a fixed category's bundle.
        fixed.remove(LocaleBundles.BUNDLE_EXTRA_BOOL_VARIABLE);
        assertFalse(LocaleBundles.isBundleValid(fixed));
        // An empty variable name is invalid.
        assertFalse(LocaleBundles.isBundleValid(LocaleBundles.createBundle(context, new Category("", true), 0)));

        // Builds a 46-letter name. With " - Start timer" the blurb is 60 characters and is kept
        // whole. A 47-letter name gives 61 characters, so the blurb loses its last character to
        // stay at 60.
        String name = new String(new char[46]).replace('\0', 'a');
        assertEquals(name + " - Start timer", LocaleBundles.buildBlurb(context, new Category(name, "#000000"), 1));
        assertEquals("b" + name + " - Start time", LocaleBundles.buildBlurb(context, new Category("b" + name, "#000000"), 1));
    }
}
