/*
 * When its animation starts, takes both the moving view and the fading view out of the parent's
 * overlay and makes the revealed view visible. Unlike TransitionEndListener, it resets no alpha
 * and does nothing when the animation ends.
 */
package app.tasker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

class TransitionStartListener extends AnimatorListenerAdapter {

    final TransitionHost owner;
    final ViewGroup overlayParent;
    final View movingView;
    final View fadingView;
    final View revealedView;

    TransitionStartListener(TransitionHost owner, ViewGroup overlayParent, final View movingView, final View fadingView, final View showing) {
        this.owner = owner;
        this.overlayParent = overlayParent;
        this.movingView = movingView;
        this.fadingView = fadingView;
        this.revealedView = showing;
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        this.overlayParent.getOverlay().remove(this.movingView);
        this.overlayParent.getOverlay().remove(this.fadingView);
        this.revealedView.setVisibility(View.VISIBLE);
    }
}
