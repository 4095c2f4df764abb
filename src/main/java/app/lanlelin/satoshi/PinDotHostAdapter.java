/*
 * Wraps a PinDotAnimation as its host so update listeners can reach its view.
 */
package app.lanlelin.satoshi;

public class PinDotHostAdapter implements PinDotAnimation.PinDotHost {
    public final PinDotAnimation animation;

    public PinDotHostAdapter(PinDotAnimation animation) {
        this.animation = animation;
    }
}
