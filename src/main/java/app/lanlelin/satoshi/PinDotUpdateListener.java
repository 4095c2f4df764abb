/*
 * Turns each animator frame into the ripple's progress and alpha, then redraws the view reached
 * through the host adapter.
 */
package app.lanlelin.satoshi;

import android.animation.ValueAnimator;

public class PinDotUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PinDotAnimation owner;
    public final float alphaStep;

    public PinDotUpdateListener(PinDotAnimation owner, float alphaStep) {
        this.owner = owner;
        this.alphaStep = alphaStep;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Frames that arrive before onAnimationStart sets animating are ignored. With a stepWidth
        // of 50, alphaStep is 3.6, so a value of 25 gives progress 25 and alpha 90.
        if(owner.animating) {
            float value = (float) animation.getAnimatedValue();
            owner.progress = (int) value;
            // The ripple alpha falls from 180 by alphaStep per unit of progress.
            owner.rippleAlpha = (int) (180 - (value * alphaStep));
            ((PinDotHostAdapter) owner.host).animation.view.invalidate();
        }
    }
}
