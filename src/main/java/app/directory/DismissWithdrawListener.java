/*
 * Click handler that dismisses a dialog and then calls WithdrawLnurlActivity.submitAmount. If
 * dismissing throws, the amount is not submitted.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;

import app.lanlelin.satoshi.WithdrawLnurlActivity;

public class DismissWithdrawListener implements View.OnClickListener {

    public final Dialog d;
    public final WithdrawLnurlActivity activity;

    @Override
    public void onClick(View v) {
        try {
            d.dismiss();
            activity.submitAmount();
        } catch (Exception e) {}
    }

    public DismissWithdrawListener(WithdrawLnurlActivity activity, Dialog d) {
        this.activity = activity;
        this.d = d;
    }
}
