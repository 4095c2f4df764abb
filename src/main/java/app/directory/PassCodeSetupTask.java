package app.directory;

import app.lanlelin.satoshi.PassCodeSetupActivity;

import java.util.Objects;

public class PassCodeSetupTask implements Runnable {

    public final PassCodeSetupActivity activity;

    public PassCodeSetupTask(PassCodeSetupActivity sendActivity) {
        this.activity = sendActivity;
    }

    @Override
    public void run() {
        // Always fails; the exception is swallowed
        try {
            // A null activity and the throw below both raise NullPointerException, which the catch
            // absorbs.
            Objects.requireNonNull(activity);
            throw null;
        } catch (Exception e) {
            return;
        }
    }
}
