/*
 * Carries the state of a 400 ms ripple drawn over a view's bounds, with the animator running from
 * 0 to a quarter of the bounds' width. Its update listener writes progress and rippleAlpha and
 * redraws the view, and its lifecycle listener toggles animating. host and owner are assigned
 * elsewhere and must be a PinDotHostAdapter and a PassCodeViewBridge for those listeners' casts.
 */
package app.lanlelin.satoshi;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

public class PinDotAnimation {
    public final View view;
    public PinDotHost host;
    public int stepWidth;
    public ValueAnimator animator;
    public Rect bounds;
    public PinDotOwner owner;
    public int progress = 0;
    public String label;
    public boolean animating = false;
    public int rippleAlpha;

    public PinDotAnimation(View view, Rect bounds, String label) {
        this.view = view;
        this.bounds = bounds;
        this.label = label;
        // Integer division, so bounds from 0 to 210 give 52.
        stepWidth = (bounds.right - bounds.left) / 4;
        animator = ValueAnimator.ofFloat(0, stepWidth);
        animator.setDuration(400);
        // Float division: the alpha falls from 180 to exactly 0 at the step's end, and a stepWidth
        // of 0 doesn't throw.
        float alphaStep = 180f / stepWidth;
        animator.addUpdateListener(new PinDotUpdateListener(this, alphaStep));
        animator.addListener(new PinDotAnimatorListener(this));
    }


    public interface PinDotOwner {
    }

    public interface PinDotHost {
    }
}
