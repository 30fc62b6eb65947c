/*
 * Updates overlay views as an animation runs. At start, it takes the moving view out of the
 * parent's overlay, sets the fading view back to full opacity and makes the revealed view visible.
 * At end, it removes the revealed view from the overlay.
 */
package app.tasker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

class TransitionEndListener extends AnimatorListenerAdapter {

    final TransitionHost owner;
    final ViewGroup overlayParent;
    final View movingView;
    final View fadingView;
    final View revealedView;

    TransitionEndListener(TransitionHost owner, ViewGroup overlayParent, final View movingView, final View fadingView, final View showing) {
        this.owner = owner;
        this.overlayParent = overlayParent;
        this.movingView = movingView;
        this.fadingView = fadingView;
        this.revealedView = showing;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        this.overlayParent.getOverlay().remove(this.revealedView);
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        this.overlayParent.getOverlay().remove(this.movingView);
        this.fadingView.setAlpha(1);
        this.revealedView.setVisibility(View.VISIBLE);
    }
}
