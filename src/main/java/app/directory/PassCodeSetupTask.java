package app.directory;

import app.lanlelin.satoshi.PassCodeSetupActivity;

public class PassCodeSetupTask implements Runnable {

    public final PassCodeSetupActivity activity;

    public PassCodeSetupTask(PassCodeSetupActivity sendActivity) {
        this.activity = sendActivity;
    }

    @Override
    public void run() {
        // Restarts the screen at the first step with the original prompt
        activity.recreate();
    }
}
