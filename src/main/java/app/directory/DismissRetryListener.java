package app.directory;

import android.app.Dialog;
import android.view.View;

import app.lanlelin.satoshi.ReceivingActivity;

/**
 * Dismisses the dialog and reopens the send screen with the same message and index, so the user
 * can retry.
 */
public class DismissRetryListener implements View.OnClickListener {

    public final String message;
    public final int index;
    public final Dialog d;
    public final ReceivingActivity activity;

    @Override
    public void onClick(View v) {
        try {
            d.dismiss();
            activity.openSendScreen(message, index);
        } catch (Exception e) {}
    }

    public DismissRetryListener(ReceivingActivity activity, Dialog d, String message, int index) {
        this.activity = activity;
        this.d = d;
        this.message = message;
        this.index = index;
    }
}
