/*
 * Wraps LoginHelper.showLoginAlert in a Runnable so that a login message dialog can be posted to
 * the main thread, as LoginHelper.showLoginError does. Any exception thrown while building the
 * dialog is swallowed.
 */
package app.directory;

import android.app.Activity;

public class AlertDialogRunnable implements Runnable {

    public final Activity activity;
    public final String message;

    @Override
    public void run() {
        try {
            LoginHelper.showLoginAlert(activity, message);
        } catch (Exception e) {}
    }

    public AlertDialogRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }
}
