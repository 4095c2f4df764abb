/*
 * Routes one click to a back or navigation action of whichever activity the listener was built
 * for. Each constructor stores its activity in the untyped activity field and fixes kind, and
 * onClick switches on kind to cast the field back to that same activity type, so kind and activity
 * must always agree. FAQ, spend and transaction screens get tapBack with the clicked view, receive
 * and transfer screens get onBackPressed, and the onboarding screen starts the login screen.
 */
package app.directory;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.lanlelin.satoshi.FaqActivity;
import app.lanlelin.satoshi.LoginActivity;
import app.lanlelin.satoshi.OnboardActivity;
import app.lanlelin.satoshi.ReceiveActivity;
import app.lanlelin.satoshi.SpendActivity;
import app.lanlelin.satoshi.TransferActivity;
import app.lanlelin.satoshi.TxActivity;

import java.util.Objects;

// Back and navigation button clicks for several activities; the constructor overload
// used sets the activity kind.
public final class ActivityClickListener implements View.OnClickListener {

    /**
     * Private codes set only by the constructors below; each one selects a single branch in
     * onClick.
     */
    private static final int KIND_FAQ = 0;
    private static final int KIND_ONBOARD = 1;
    private static final int KIND_RECEIVE = 2;
    private static final int KIND_SPEND = 3;
    private static final int KIND_TRANSFER = 4;
    private static final int KIND_TX = 5;

    public final int kind;
    public final Object activity;

    public ActivityClickListener(FaqActivity activity) {
        this.kind = KIND_FAQ;
        this.activity = activity;
    }

    public ActivityClickListener(OnboardActivity activity) {
        this.kind = KIND_ONBOARD;
        this.activity = activity;
    }

    public ActivityClickListener(ReceiveActivity activity) {
        this.kind = KIND_RECEIVE;
        this.activity = activity;
    }

    public ActivityClickListener(SpendActivity activity) {
        this.kind = KIND_SPEND;
        this.activity = activity;
    }

    public ActivityClickListener(TransferActivity activity) {
        this.kind = KIND_TRANSFER;
        this.activity = activity;
    }

    public ActivityClickListener(TxActivity activity) {
        this.kind = KIND_TX;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // KIND_TX has no case of its own and is handled by the default branch.
        switch (this.kind) {
            case KIND_FAQ:
                ((FaqActivity) this.activity).tapBack(view);
                return;
            case KIND_ONBOARD:
                Activity onboard = (OnboardActivity) this.activity;
                Objects.requireNonNull(onboard);
                // A failure to start the login screen is swallowed, so the click then does
                // nothing.
                try {
                    // open login screen
                    onboard.startActivity(new Intent(onboard, LoginActivity.class), AppUtils.getTransitionOptions(onboard));
                } catch (Exception e) {
                    return;
                }
                return;
            case KIND_RECEIVE:
                ((ReceiveActivity) this.activity).onBackPressed();
                return;
            case KIND_SPEND:
                ((SpendActivity) this.activity).tapBack(view);
                return;
            case KIND_TRANSFER:
                ((TransferActivity) this.activity).onBackPressed();
                return;
            default:
                ((TxActivity) this.activity).tapBack(view);
                return;
        }
    }
}
