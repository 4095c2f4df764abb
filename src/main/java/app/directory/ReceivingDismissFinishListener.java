/*
 * Click handler that dismisses a dialog and then finishes ReceivingActivity. The shared try block
 * means a throwing dismiss leaves the activity open and reports nothing.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;

import app.lanlelin.satoshi.ReceivingActivity;

public class ReceivingDismissFinishListener implements View.OnClickListener {

    public final Dialog d;
    public final ReceivingActivity activity;

    @Override
    public void onClick(View v) {
        try {
            d.dismiss();
            activity.finish();
        } catch (Exception e) {}
    }

    public ReceivingDismissFinishListener(ReceivingActivity activity, Dialog d) {
        this.activity = activity;
        this.d = d;
    }
}
