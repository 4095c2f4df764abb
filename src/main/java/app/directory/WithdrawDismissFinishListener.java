/*
 * Click handler that dismisses a dialog and then finishes WithdrawLnurlActivity. Both calls share
 * one try block, so if dismiss throws, the activity stays open and no error is shown.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;

import app.lanlelin.satoshi.WithdrawLnurlActivity;

public class WithdrawDismissFinishListener implements View.OnClickListener {

    public final Dialog d;
    public final WithdrawLnurlActivity activity;

    @Override
    public void onClick(View v) {
        try {
            d.dismiss();
            activity.finish();
        } catch (Exception e) {}
    }

    public WithdrawDismissFinishListener(WithdrawLnurlActivity activity, Dialog d) {
        this.activity = activity;
        this.d = d;
    }
}
