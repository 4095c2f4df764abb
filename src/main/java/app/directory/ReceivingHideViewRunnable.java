/*
 * Hides ReceivingActivity's progress indicator with View.GONE, which also frees its layout space.
 * It is meant to run on the UI thread.
 */
package app.directory;

import android.view.View;

import app.lanlelin.satoshi.ReceivingActivity;

public class ReceivingHideViewRunnable implements Runnable {

    public final ReceivingActivity activity;

    @Override
    public void run() {
        activity.progressIndicator.setVisibility(View.GONE);
    }

    public ReceivingHideViewRunnable(ReceivingActivity activity) {
        this.activity = activity;
    }
}
