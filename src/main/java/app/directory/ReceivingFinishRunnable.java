/*
 * Finishes ReceivingActivity when run, so a finish can be handed to anything that takes a
 * Runnable.
 */
package app.directory;

import app.lanlelin.satoshi.ReceivingActivity;

public class ReceivingFinishRunnable implements Runnable {

    public final ReceivingActivity activity;

    public ReceivingFinishRunnable(ReceivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
