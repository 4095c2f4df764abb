package app.directory;

import android.app.Activity;
import android.view.View;

import app.lanlelin.satoshi.WithdrawLnurlActivity;

/**
 * Plays the star animation on the given viewToFocus. The first constructor argument is not stored.
 */
public class WithdrawSparkleTask implements Runnable {

    public final Activity activity;
    public final View viewToFocus;

    @Override
    public void run() {
        AppUtils.showStarAnimation(activity, viewToFocus);
    }

    public WithdrawSparkleTask(WithdrawLnurlActivity withdrawLnurlActivity, Activity activity, View viewToFocus) {
        this.activity = activity;
        this.viewToFocus = viewToFocus;
    }
}
