/*
 * Hides AddressActivity's progress bar with GONE, so it stops taking layout space; as a Runnable
 * it can be posted to the UI thread.
 */
package app.directory;

import android.view.View;

import app.lanlelin.satoshi.AddressActivity;

public class HideProgressRunnable implements Runnable {
    
    public final AddressActivity activity;
    
    public HideProgressRunnable(AddressActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
    }
}
