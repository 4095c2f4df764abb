/*
 * Runs a two-entry PIN setup on the activity's shared fields, where a null activity.passCode marks
 * the first entry. That entry is stored, the prompt switches to confirmText, the view is cleared
 * and the prompt shakes. A matching second entry is saved to the "passcode" preference and
 * announced with a local "got_passcode" broadcast, then the activity closes. A different second
 * entry sets the view's error state.
 */
package app.lanlelin.satoshi;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.directory.AppUtils;

public class PassCodeSetupListener implements PassCodeView.PinEntryListener {
    public final PassCodeSetupActivity activity;

    public PassCodeSetupListener(PassCodeSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(String passCode) {
        try {
            // Entries shorter than four characters are ignored.
            if (passCode.length() == 4) {
                if (activity.passCode == null) {
                    activity.passCode = passCode;
                    activity.firstStep = false;
                    activity.promptView.setText(activity.confirmText);
                    activity.passCodeView.reset();
                    AppUtils.shakeView(activity.promptView, 1000);
                }
                else if (passCode.equals(activity.passCode)) {

                    AppUtils.setPref(activity.activity, "passcode", activity.passCode);
                    try {
                        Intent intent = new Intent("got_passcode");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    } catch(Exception e) {}
                    activity.finish();
                } else {
                    activity.passCodeView.setError(true);
                }
            }
        } catch(Exception e) {}
    }
}
