package app.directory;

import android.view.View;

import app.lanlelin.satoshi.PayLnurlActivity;

/**
 * Hides the activity's progress view.
 */
public class HideViewTask implements Runnable {

    public final PayLnurlActivity activity;

    /**
     * constructor
     */
    public HideViewTask(PayLnurlActivity activity) {
        this.activity = activity;
    }

    /**
     * exec
     */
    @Override
    public void run() {
        // hide progress view
        activity.progressBar.setVisibility(View.GONE);
    }
}
