package app.lanlelin.satoshi;

/**
 * Lets a key's ripple-end listener reach the PassCodeView that owns the key.
 */
public class PassCodeViewBridge implements PinDotAnimation.PinDotOwner
{
    public final PassCodeView passCodeView;

    /**
     * A new bridge is made for each key press in PassCodeView.onTouchEvent.
     */
    public PassCodeViewBridge(PassCodeView passCodeView)
    {
        this.passCodeView = passCodeView;
    }
}
