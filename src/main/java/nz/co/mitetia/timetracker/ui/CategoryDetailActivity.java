/*
 * Edits a category's name and colour, or creates a category when no id extra is given. A flow
 * layout of checkable circles, one per palette entry, acts as a single-choice colour picker whose
 * choice also tints the toolbar. save validates the name and inserts or updates through the
 * content provider, and the selected circle's index survives rotation through the instance state.
 * The toolbar carries the shared-element transition name, and the colour grid stays hidden while a
 * transition runs.
 */
package nz.co.mitetia.timetracker.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewGroupCompat;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import app.chart.Category;
import app.chart.RecordRepository;
import app.tasker.PluginFeatures;

import com.wefika.flowlayout.FlowLayout;

import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.provider.Contract;
import nz.co.mitetia.timetracker.ui.widget.CheckableCircleView;

public class CategoryDetailActivity extends DetailActivity {
    EditText nameEdit;
    private FlowLayout colorContainer;
    RecordRepository repository;
    Category category;
    private CheckableCircleView selectedCircle;

    /**
     * Keeps at most one circle checked: the old one is unchecked and made checkable again, while
     * the new one is made non-checkable so tapping it again cannot clear the choice.
     */
    void selectColor(CheckableCircleView view) {
        if (selectedCircle != null) {
            selectedCircle.setChecked(false);
            selectedCircle.setCheckable(true);
        }
        selectedCircle = view;
        selectedCircle.setChecked(true);
        selectedCircle.setCheckable(false);
        setToolbarColor(view.getCircleColor());
    }

    private void populateColors(int overrideSelection) {
        Resources res = getResources();

        // A value of 0 means there is no stored colour to match. It is only set when editing a
        // category with no saved index (-1).
        int selectedColor = 0;
        if (category != null && overrideSelection == -1) {
            selectedColor = Color.parseColor(category.getColor());
        }

        int[] colors = res.getIntArray(R.array.category_colors);

        int height = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, res.getDisplayMetrics());
        int margin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, res.getDisplayMetrics());

        ViewGroup.MarginLayoutParams params = new FlowLayout.LayoutParams(height, height);
        params.setMargins(margin, margin, margin, margin);

        for (int i = 0, length = colors.length; i < length; i++) {
            int color = colors[i];
            CheckableCircleView circle = new CheckableCircleView(this);
            circle.setLayoutParams(params);
            circle.setCircleColor(color);
            circle.setCheckedResource(R.drawable.ic_tick_36dp);
            circle.setOnCheckedListener(new CircleCheckListener(this, circle));

            // With a saved index such as 3, only circle 3 qualifies. With no category and no saved
            // index, circles qualify while selectedCircle is still null. When editing,
            // selectedColor is nonzero and only a circle whose int value equals the parsed
            // category colour gets checked.
            boolean selected = selectedColor == 0 && (selectedCircle == null && overrideSelection == -1 || i == overrideSelection);
            if (selectedColor == color || selected) {
                circle.setChecked(true);
            }

            colorContainer.addView(circle);
            // The index tag is read back in onSaveInstanceState, so every circle must carry one.
            circle.setTag(i);
        }
    }

    @Override
    protected void save() {
        // A name is rejected if it is empty, if it starts with a space, or if another category
        // already uses it. The first failing check sets the error and the field takes focus.
        String name = nameEdit.getText().toString();
        boolean cancel = false;

        // check for a valid name
        if (TextUtils.isEmpty(name)) {
            nameEdit.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (name.substring(0, 1).equals(" ")) {
            nameEdit.setError(getString(R.string.error_invalid_title));
            cancel = true;
        } else {
            // Keeping the category's own name is allowed, and any other name must not be found by
            // findByName.
            boolean eligible =
                    (category != null && category.getName().equals(name))
                            || repository.findByName(name) == null;
            if (!eligible) {
                nameEdit.setError(getString(R.string.error_existing_category));
                cancel = true;
            }
        }

        if (cancel) {
            nameEdit.requestFocus();
        } else {
            // Dropping the alpha byte stores the colour as "#RRGGBB", the same form LocaleReceiver
            // writes.
            int rawColor = selectedCircle.getCircleColor() & 0x00ffffff;
            String color = String.format("#%06X", rawColor);
            ContentValues values = new Category(name, color).toContentValues(category != null);

            if (category == null) {
                getContentResolver().insert(Contract.Categories.CONTENT_URI, values);
                Toast.makeText(this, String.format(getString(R.string.category_inserted), name),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                getContentResolver().update(Contract.Categories.buildUri(category.getId()), values,
                        null, null);
                Toast.makeText(this, R.string.category_updated, Toast.LENGTH_SHORT).show();
                // After an update the screen closes with finishAfterTransition so the shared
                // element can animate back, while an insert simply finishes.
                ActivityCompat.finishAfterTransition(this);
            }
        }
    }

    @Override
    protected void delete() {
        new AlertDialog.Builder(this).setTitle(R.string.category_confirm_delete)
                .setMessage(R.string.category_delete_message)
                .setPositiveButton(R.string.delete, new DeleteConfirmListener(this))
                .setNegativeButton(R.string.cancel, new CategoryCancelListener(this)).show();
    }

    @Override
    protected boolean hasChanges() {
        // A new category always reports no changes. An edited category counts as changed when its
        // name is cleared, renamed or given a different colour.
        if (category != null) {
            String name = nameEdit.getText().toString();
            if (TextUtils.isEmpty(name)) return true;
            boolean nameIdentical = name.equals(category.getName());
            int circleColor = selectedCircle.getCircleColor();
            int categoryColor = Color.parseColor(category.getColor());
            boolean colorIdentical = circleColor == categoryColor;
            return !nameIdentical || !colorIdentical;
        }
        return false;
    }

    @Override
    protected void setUpToolbar() {
        super.setUpToolbar();

        toolbar.setNavigationOnClickListener(new CloseClickListener(this));

        // Delete is hidden for unsaved categories and whenever PluginFeatures is enabled.
        toolbar.getMenu().findItem(R.id.action_delete)
                .setVisible(category != null && !PluginFeatures.isEnabled());

        toolbar.setOnMenuItemClickListener(new ToolbarMenuItemListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_detail);

        repository = new RecordRepository(this);
        colorContainer = findViewById(R.id.color_container);
        nameEdit = findViewById(R.id.edit_name);

        if (getIntent().hasExtra("extra_category_id")) {
            // The fallback 1 is never used, because hasExtra was checked first.
            long id = getIntent().getLongExtra("extra_category_id", 1);
            category = repository.findById(id);

            // On recreation the EditText restores its own text, so the name is only prefilled on
            // first launch.
            if (savedInstanceState == null) {
                String name = category.getName();
                nameEdit.setText(name);
                nameEdit.setSelection(name.length());
            }
        }

        setUpToolbar();

        ViewGroupCompat.setTransitionGroup(toolbar, false);
        // This name matches the one CategoriesActivity gives the shared circle, so the circle
        // animates into the toolbar.
        ViewCompat.setTransitionName(toolbar, "transition_name");

        if (savedInstanceState != null) {
            populateColors(savedInstanceState.getInt("selected_color", -1));
        } else {
            populateColors(-1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This assumes some circle has been selected, since the Integer unboxing of a null
        // selectedCircle's tag would fail.
        outState.putInt("selected_color", (Integer) selectedCircle.getTag());
    }

    @Override
    public void onTransitionStart(Transition transition) {
        // The colour grid is hidden for the whole transition and shown again when it ends.
        colorContainer.setVisibility(View.GONE);
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        colorContainer.setVisibility(View.VISIBLE);
    }
}
