/*
 * Tracks whether the ripple is running. When it ends, it hands the PassCodeView's current passCode
 * to that view's listener, so the PIN check runs only after the animation finishes.
 */
package app.lanlelin.satoshi;

import android.animation.Animator;

public class PinDotAnimatorListener implements Animator.AnimatorListener {
    public final PinDotAnimation owner;

    public PinDotAnimatorListener(PinDotAnimation owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animating = false;
        owner.progress = 0;
        // owner.owner must be a PassCodeViewBridge, or this cast throws.
        PassCodeView passCodeView = ((PassCodeViewBridge) owner.owner).passCodeView;
        if(passCodeView.listener != null) {
            passCodeView.listener.onTextChanged(passCodeView.passCode);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }
}
