package app.directory;

import android.app.Activity;
import android.view.View;

import app.lanlelin.satoshi.WithdrawLnurlActivity;

/**
 * Plays the star animation on the given view. The first constructor argument is not stored.
 */
public class WithdrawSparkleTask implements Runnable {

    public final Activity activity;
    public final View view;

    @Override
    public void run() {
        // This runs posted, and it must be on the main thread, where views may be changed.
        AppUtils.showStarAnimation(activity, view);
    }

    public WithdrawSparkleTask(WithdrawLnurlActivity withdrawLnurlActivity, Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }
}
