/*
 * Runs AppUtils.showStarAnimation with a stored activity and view when executed.
 * ReceiveStatusUpdater posts it to the main looper 900 ms after a completed payment, so the
 * sparkle comes after the checkmark.
 */
package app.directory;

import android.app.Activity;
import android.view.View;

import app.lanlelin.satoshi.ReceiveActivity;

public class SparkleDelayTask implements Runnable {

    public final Activity activity;
    public final View view;

    public SparkleDelayTask(ReceiveActivity receiveActivity, Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        AppUtils.showStarAnimation(activity, view);
    }
}
