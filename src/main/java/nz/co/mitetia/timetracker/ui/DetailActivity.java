/*
 * Base for detail screens that builds a toolbar with close, save and delete actions and tints it
 * and the status bar from the intent's transition colour. Subclasses supply hasChanges, save and
 * delete; the save item and close button route to them, and unsaved changes go through the discard
 * dialog before the activity ends. When a colour is passed, onCreate also sets up a shared-element
 * enter transition, requesting the window feature before super.onCreate because Android needs
 * window features requested before content is added.
 */
package nz.co.mitetia.timetracker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewGroupCompat;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.view.MenuItem;
import android.view.Window;

import app.tasker.DisplayUtils;
import app.tasker.TransitionHost;
import nz.co.mitetia.timetracker.R;

public abstract class DetailActivity extends Activity
        implements Toolbar.OnMenuItemClickListener, Transition.TransitionListener {
    protected Toolbar toolbar;

    /**
     * On Lollipop and later the status bar gets a darker shade of the same colour from
     * DisplayUtils.darkenColor.
     */
    protected void setToolbarColor(int color) {
        toolbar.setBackgroundColor(color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(DisplayUtils.darkenColor(color));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_save) {
            // Saving without changes skips save() and calls ActivityCompat.finishAfterTransition instead.
            if (hasChanges()) {
                save();

            } else {
                ActivityCompat.finishAfterTransition(this);
            }

            return true;
        }

        if (id == R.id.action_delete) {
            delete();
            return true;
        }

        // Any other item returns false, leaving it unhandled.
        return false;
    }

    protected abstract boolean hasChanges();

    protected void showDiscardDialog() {
        // Continue editing only closes the dialog, while discard finishes the activity without
        // saving.
        new AlertDialog.Builder(this)
                .setMessage(R.string.discard_changes)
                .setPositiveButton(R.string.continue_editing, new ContinueEditingClickListener(this))
                .setNegativeButton(R.string.discard, new DiscardClickListener(this))
                .show();
    }

    protected abstract void save();

    protected abstract void delete();

    protected void setUpToolbar() {
        toolbar = findViewById(R.id.app_bar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        toolbar.inflateMenu(R.menu.menu_item_detail);
        toolbar.getMenu().findItem(R.id.action_delete).setVisible(true);
        toolbar.setOnMenuItemClickListener(this);

        // Colour 0 is used when the intent carries no transition colour.
        setToolbarColor(getIntent().getIntExtra("extra_transition_color", 0));

        // The toolbar is not a transition group and is named transition_name, so it can be matched
        // as a single shared element.
        ViewGroupCompat.setTransitionGroup(toolbar, false);
        ViewCompat.setTransitionName(toolbar, "transition_name");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set up only when a colour was passed, with the transition starting from that colour;
        // this activity listens through its TransitionListener callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getIntent().hasExtra("extra_transition_color")) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            TransitionHost sharedTransition = new TransitionHost();
            sharedTransition.setColor(getIntent()
                    .getIntExtra("extra_transition_color", sharedTransition.getColor()));
            sharedTransition.addListener(this);
            getWindow().setSharedElementEnterTransition(sharedTransition);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
