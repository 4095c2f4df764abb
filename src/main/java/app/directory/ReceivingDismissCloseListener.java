/*
 * Click handler that dismisses a dialog and then finishes ReceivingActivity, closing the screen
 * behind the dialog. Both calls share one try block, so if dismiss throws, the activity stays
 * open.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;

import app.lanlelin.satoshi.ReceivingActivity;

public class ReceivingDismissCloseListener implements View.OnClickListener {

    public final Dialog d;
    public final ReceivingActivity activity;

    @Override
    public void onClick(View v) {
        try {
            d.dismiss();
            activity.finish();
        } catch (Exception e) {}
    }

    public ReceivingDismissCloseListener(ReceivingActivity activity, Dialog d) {
        this.activity = activity;
        this.d = d;
    }
}
