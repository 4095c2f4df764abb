/*
 * Shows a stored text as an alert on TransferActivity when run, so the alert can be posted as a
 * Runnable; an exception from showAlert is swallowed, and a failed alert ends without notice.
 */
package app.directory;

import android.app.Activity;

import app.lanlelin.satoshi.TransferActivity;

public class TransferStatusTask implements Runnable {

    public final TransferActivity activity;
    public final String text;

    public TransferStatusTask(TransferActivity activity, Activity context, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            activity.showAlert(text);
        } catch (Exception ignored) {
        }
    }
}
