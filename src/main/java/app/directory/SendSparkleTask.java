/*
 * Plays AppUtils' star animation on the stored view within the given activity each time it runs;
 * only the activity and the view are kept.
 */
package app.directory;

import android.app.Activity;
import android.view.View;

import app.lanlelin.satoshi.SendActivity;

public class SendSparkleTask implements Runnable {
    
    public final Activity activity;
    public final View view;
    
    public SendSparkleTask(SendActivity sendActivity, Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }
    
    @Override
    public void run() {
        AppUtils.showStarAnimation(activity, view);
    }
}
