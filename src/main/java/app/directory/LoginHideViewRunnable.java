/*
 * Hides LoginActivity's progress bar. Because it touches a view, it is meant to run on the UI
 * thread.
 */
package app.directory;

import android.view.View;

import app.lanlelin.satoshi.LoginActivity;

public class LoginHideViewRunnable implements Runnable {

    public final LoginActivity activity;

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
    }

    public LoginHideViewRunnable(LoginActivity activity) {
        this.activity = activity;
    }
}
