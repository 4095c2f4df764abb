/*
 * Hides SendActivity's progress indicator with GONE; as a Runnable it can be posted to the UI
 * thread, where views may be changed.
 */
package app.directory;

import android.view.View;

import app.lanlelin.satoshi.SendActivity;

public class HideSendViewTask implements Runnable {
    
    public final SendActivity activity;
    
    public HideSendViewTask(SendActivity activity) {
        this.activity = activity;
    }
    
    @Override
            public void run() {
                activity.progressIndicator.setVisibility(View.GONE);
            }
}
