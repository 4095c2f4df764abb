/*
 * Re-enables LoginActivity's get-code and check-code buttons. It touches views, so it is meant to
 * run on the UI thread.
 */
package app.directory;

import app.lanlelin.satoshi.LoginActivity;

public class LoginEnableRunnable implements Runnable {

    public final LoginActivity activity;

    @Override
    public void run() {
        activity.getCodeButton.setEnabled(true);
        activity.checkCodeButton.setEnabled(true);
    }

    public LoginEnableRunnable(LoginActivity activity) {
        this.activity = activity;
    }
}
