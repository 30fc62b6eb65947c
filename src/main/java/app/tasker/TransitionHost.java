/*
 * Animates a shared element between two screen positions using plain coloured views in the scene
 * root's overlay. Both capture passes record the view's on-screen bounds under one key.
 * createAnimator compares the two areas to pick a direction: a growing or equal area plays the
 * entering sequence, and a shrinking one plays the returning sequence. Every copy takes the colour
 * at the moment it is made, so setColor has to come before the animator is created.
 */
package app.tasker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.graphics.Rect;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * The detail screens' shared-element transition. Entering, a copy in the transition colour grows
 * from the tapped circle into the toolbar while a copy of the circle fades, then the toolbar shows
 * in their place. Returning, the copy shrinks back into the circle, which shows under a last copy.
 */
public class TransitionHost extends Transition {

    private static final String BOUNDS = "app.tasker:TransitionHost:bounds";

    /**
     * Stays transparent until setColor is called, so copies made before that cannot be seen.
     */
    private int color = Color.TRANSPARENT;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void captureStartValues(TransitionValues values) {
        captureBounds(values);
    }

    @Override
    public void captureEndValues(TransitionValues values) {
        captureBounds(values);
    }

    private static void captureBounds(TransitionValues values) {
        int[] location = new int[2];
        values.view.getLocationOnScreen(location);
        // Uses screen coordinates rather than parent ones, so start and end views in different
        // hierarchies compare directly.
        values.values.put(BOUNDS, new Rect(location[0], location[1],
                location[0] + values.view.getWidth(), location[1] + values.view.getHeight()));
    }

    /**
     * A plain view in the transition colour at the given screen bounds, in the scene's overlay.
     */
    private View addCopy(ViewGroup sceneRoot, Rect bounds) {
        int[] origin = new int[2];
        sceneRoot.getLocationOnScreen(origin);
        View copy = new View(sceneRoot.getContext());
        copy.setBackgroundColor(color);
        // Overlay views get no layout pass, so the copy is placed by hand after moving the bounds
        // from screen to scene-root coordinates: a bounds left of 300 with the root at x 100 gives
        // a left of 200.
        copy.layout(bounds.left - origin[0], bounds.top - origin[1],
                bounds.right - origin[0], bounds.bottom - origin[1]);
        sceneRoot.getOverlay().add(copy);
        return copy;
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // A view present on only one side gets no animation.
        if (startValues == null || endValues == null) {
            return null;
        }
        Rect from = (Rect) startValues.values.get(BOUNDS);
        Rect to = (Rect) endValues.values.get(BOUNDS);
        View view = endValues.view;
        View moving = addCopy(sceneRoot, from);
        View target = addCopy(sceneRoot, to);
        // The copy at the target bounds supplies the end value of each of the four edges, already
        // in scene-root coordinates.
        Animator move = ObjectAnimator.ofPropertyValuesHolder(moving,
                PropertyValuesHolder.ofInt("left", moving.getLeft(), target.getLeft()),
                PropertyValuesHolder.ofInt("top", moving.getTop(), target.getTop()),
                PropertyValuesHolder.ofInt("right", moving.getRight(), target.getRight()),
                PropertyValuesHolder.ofInt("bottom", moving.getBottom(), target.getBottom()));
        // The real view is hidden while the copies move; in this method only the entering sequence
        // fades it back in.
        view.setVisibility(View.INVISIBLE);

        AnimatorSet set = new AnimatorSet();
        // A 48 by 48 circle growing into a 1080 by 168 toolbar compares 2304 with 181440 and takes
        // the entering branch.
        if (to.width() * to.height() >= from.width() * from.height()) {
            // When entering, the target copy was needed only for its coordinates.
            sceneRoot.getOverlay().remove(target);
            View fading = addCopy(sceneRoot, from);
            Animator show = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
            show.addListener(new TransitionStartListener(this, sceneRoot, moving, fading, view));
            // The move and the fade run together, and the real view fades in after both end.
            set.play(move).with(ObjectAnimator.ofFloat(fading, View.ALPHA, 1f, 0f)).before(show);
        } else {
            target.setVisibility(View.INVISIBLE);
            Animator hide = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f);
            // When returning, the target copy fades out after the move, and the listener holds the
            // moving copy, the real view and the target.
            hide.addListener(new TransitionEndListener(this, sceneRoot, moving, view, target));
            set.play(move).before(hide);
        }
        return set;
    }
}
