/*
 * Checks a PIN entry against the activity's stored passCode once it reaches four characters. A
 * match opens MainActivity with the code as the "passcode" extra and closes the entry screen. A
 * mismatch puts the view in its error state, and shorter entries do nothing.
 */
package app.lanlelin.satoshi;

import android.content.Intent;

public class PassCodeEntryListener implements PassCodeView.PinEntryListener {
    public final PassCodeActivity activity;

    public PassCodeEntryListener(PassCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(String str) {
        try {
            if (str.length() == 4) {
                if(str.equals(activity.passCode)) {
                    final Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("passcode", activity.passCode);
                    activity.startActivity(intent);
                    activity.finish();
                }
                else {
                    activity.passCodeView.setError(true);
                }
            }
        } catch(Exception e) {}
    }
}
