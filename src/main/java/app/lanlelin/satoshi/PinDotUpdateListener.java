package app.lanlelin.satoshi;

import android.animation.ValueAnimator;

public class PinDotUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PinDotAnimation owner;
    public final float angleStep;

    public PinDotUpdateListener(PinDotAnimation owner, float angleStep) {
        this.owner = owner;
        this.angleStep = angleStep;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Updates are ignored unless the start callback has set animating.
        if(owner.animating) {
            float value = (float) animation.getAnimatedValue();
            owner.progress = (int) value;
            // The sweep angle shrinks from 180 by angleStep per unit of progress.
            owner.sweepAngle = (int) (180 - (value * angleStep));
            ((PinDotHostAdapter) owner.host).animation.view.invalidate();
        }
    }
}
