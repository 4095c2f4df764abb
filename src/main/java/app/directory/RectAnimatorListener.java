package app.directory;

import android.animation.ValueAnimator;

import app.lanlelin.satoshi.PinDotAnimation;

/**
 * Shifts the pin dot's bounds horizontally on each frame to the animated offset.
 */
public class RectAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final PinDotAnimation holder;
    public int offset = 0;

    public RectAnimatorListener(PinDotAnimation holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Only the change since the last frame is added, so the bounds sit at the animated offset
        // and return to their place when the value ends at 0.
        int value = (Integer) animation.getAnimatedValue();
        holder.bounds.left += value - offset;
        holder.bounds.right += value - offset;
        offset = value;
        holder.view.invalidate();
    }
}
