package app.directory;

import android.animation.ValueAnimator;

import app.lanlelin.satoshi.PinDotAnimation;

/**
 * Shifts the pin dot's bounds horizontally on each frame by the animated value.
 */
public class RectAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final PinDotAnimation holder;

    public RectAnimatorListener(PinDotAnimation holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is added rather than assigned, so the offsets add up across frames instead of
        // setting a position.
        holder.bounds.left += (Integer) animation.getAnimatedValue();
        holder.bounds.right += (Integer) animation.getAnimatedValue();
        holder.view.invalidate();
    }
}
