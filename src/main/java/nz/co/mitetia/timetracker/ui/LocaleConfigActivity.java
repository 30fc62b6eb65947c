/*
 * Lets a Locale or Tasker plug-in host pick one category, or a typed variable name, plus a default
 * action, and returns them as a settings bundle with a readable blurb. onCreate picks the adapter
 * mode from the calling package and restores an earlier choice from the incoming bundle on first
 * creation. Taps reach onItemActivated, which selects a row or, on a second tap, opens the action
 * or variable dialog; the dialogs' listeners then work on the same adapter. The done menu item
 * runs buildResult and then finishes.
 */
package nz.co.mitetia.timetracker.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.HashSet;

import app.chart.Category;
import app.tasker.DatabaseMigrator;
import app.tasker.LocaleBundles;
import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.ui.widget.CategoriesRecyclerView;
import nz.co.mitetia.timetracker.ui.widget.ClickableRecyclerView;

public class LocaleConfigActivity extends BaseListActivity
        implements ClickableRecyclerView.ItemClickListener {

    private void buildResult() {
        CategorySelectionAdapter categoryAdapter = (CategorySelectionAdapter) adapter;

        // exit early if no items are selected
        if (categoryAdapter.getSelectedIndex() == Integer.MIN_VALUE) {
            return;
        }

        int selectedIndex = categoryAdapter.getSelectedIndex();
        boolean isVariable = categoryAdapter.isSpecialPosition(selectedIndex);
        Category category;

        // The special row has no stored category, so one is built from the typed filter text with
        // a true flag. If no text was entered, the method returns with no result.
        if (isVariable) {
            String value = categoryAdapter.getFilterText();
            if (value == null) {
                return;
            } else {
                category = new Category(value, true);
            }
        } else {
            // Positions start with the section rows, so the item index is the position minus the
            // section count. For example, with two sections, position 5 reads items index 3.
            category = categoryAdapter.getItems().get(
                selectedIndex - categoryAdapter.getSections().length);
        }

        Intent resultIntent = new Intent();
        // The bundle and the blurb are built from the same category and default action, so the
        // stored settings and the shown summary agree.
        Bundle bundle = LocaleBundles.createBundle(getApplicationContext(), category,
            categoryAdapter.getDefaultAction());
        String blurb = LocaleBundles.buildBlurb(getApplicationContext(), category,
            categoryAdapter.getDefaultAction());

        resultIntent.putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB, blurb);
        resultIntent.putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE, bundle);

        // Only reached once a category exists, so a RESULT_OK intent always carries both the blurb
        // and the bundle.
        setResult(RESULT_OK, resultIntent);
    }

    private void setupToolbar() {
        // Converts 72dp to pixels for this screen's density to use as the toolbar's start inset,
        // e.g. 144 px at a density of 2.0.
        int height = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsRelative(height, 0);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new FinishClickListener(this));
    }

    private void showCategoryDialog() {
        // The current default action is pre-checked, so it must be a valid index into
        // R.array.category_actions. Its only button is labelled cancel.
        new AlertDialog.Builder(this)
                .setTitle(R.string.category_default_action)
                .setSingleChoiceItems(R.array.category_actions,
                        ((CategorySelectionAdapter) adapter).getDefaultAction(),
                        new LocaleChoiceListener(this))
                .setPositiveButton(R.string.cancel, new LocaleCancelListener(this))
                .show();
    }

    private void showVariableInputDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_variable_input, null);
        final EditText editText = view.findViewById(R.id.input);
        // Saving hands the EditText to TitleInputListener, which reads it when the button is
        // pressed. Cancelling goes to ClearSelectionListener.
        new AlertDialog.Builder(this)
                .setTitle(R.string.variable_input_title)
                .setPositiveButton(R.string.action_save, new TitleInputListener(this, editText))
                .setNegativeButton(R.string.cancel, new ClearSelectionListener(this))
                .setView(view)
                .show();
    }

    @Override
    public boolean onItemTap(View view, int position) {
        return ((CategorySelectionAdapter) adapter).isItemViewType(position);
    }

    @Override
    public void onItemActivated(View view, int position) {
        CategorySelectionAdapter categoryAdapter = (CategorySelectionAdapter) adapter;
        boolean isVariable = categoryAdapter.isSpecialPosition(position);

        // if already selected, open the dialog box to update the action
        // or show the variable input dialog if no filter is present
        if (categoryAdapter.isItemSelected(position)) {
            if (isVariable && categoryAdapter.getFilterText() == null) {
                showVariableInputDialog();
            } else {
                showCategoryDialog();
            }
            return;
        }

        // On a newly chosen variable row the old text is cleared first, so buildResult cannot
        // reuse a stale name. The selection below is set while the dialog is still open, not after
        // it closes.
        if (isVariable) {
            categoryAdapter.setFilterText(null);
            showVariableInputDialog();
        }

        categoryAdapter.setSelectedIndex(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locale_config);
        setupToolbar();

        // add adapter
        CategorySelectionAdapter adapter = new CategorySelectionAdapter(this, null);

        // getCallingPackage is non-null only for a start made with startActivityForResult.
        // Tasker's package selects Tasker mode, and anything else, null included, selects Locale
        // mode.
        String callingPackage = getCallingPackage();
        if (callingPackage != null && callingPackage.equals("net.dinglisch.android.taskerm")) {
            adapter.setMode(CategorySelectionAdapter.Mode.MODE_TASKER);
        } else {
            adapter.setMode(CategorySelectionAdapter.Mode.MODE_LOCALE);
        }

        setListAdapter(adapter);
        listView.setOnItemClickListener(this);

        LocaleBundles.isIntentBundleCorrupt(getIntent());
        Bundle localeBundle = getIntent().getBundleExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE);
        LocaleBundles.clearCorruptBundle(localeBundle);

        // Restore the selection from the saved locale bundle
        if (savedInstanceState == null) {
            // A valid bundle restores either the variable name as filter text or its single
            // category id as the selection. It restores the default action in both cases.
            if (LocaleBundles.isBundleValid(localeBundle)) {
                if (LocaleBundles.isVariable(localeBundle)) {
                    adapter.setFilterText(
                        LocaleBundles.getCategoryName(localeBundle));
                } else {
                    HashSet<Long> ids = new HashSet<>();
                    ids.add(LocaleBundles.getCategoryId(localeBundle));
                    adapter.setSelectedIds(ids);
                }
                adapter.setDefaultAction(LocaleBundles.getDefaultAction(localeBundle));
            } else {
                // otherwise read the message from the plain string bundle
                if (DatabaseMigrator.hasVersionExtras(localeBundle)) {
                    if (DatabaseMigrator.readBooleanVariable(localeBundle)) {
                        adapter.setFilterText(
                            localeBundle.getString("com.yourcompany.yourapp.extra.STRING_MESSAGE"));
                    }
                }
            }
        }

        // Initialize adapter loader
        getLoaderManager().initLoader(0, null, (CategoriesRecyclerView) listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_locale_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // setResult must run before finish for the result to reach the caller. The item still
            // falls through to super afterwards.
            buildResult();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
