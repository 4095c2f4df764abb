/*
 * Switches LoginActivity from the email step to the code step, then shows a notice that the code
 * was emailed, with help text and a support contact. Its OK button, through
 * DismissShowKeyboardListener, focuses the first code field and opens the keyboard. It touches
 * views, so it must run on the UI thread.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.lanlelin.satoshi.LoginActivity;
import app.lanlelin.satoshi.R;

public class LoginEmailDialogRunnable implements Runnable {

    public final LoginActivity activity;

    @Override
    public void run() {
        // These visibility changes sit outside the try block, so a failure here propagates to the
        // caller and no dialog is shown.
        activity.emailField.setVisibility(View.GONE);
        activity.enterEmailLabel.setVisibility(View.GONE);
        activity.enterCodeLabel.setVisibility(View.VISIBLE);
        activity.codeView.setVisibility(View.VISIBLE);
        activity.getCodeButton.setVisibility(View.GONE);
        activity.checkCodeButton.setVisibility(View.VISIBLE);
        String emailed = activity.getResources().getString(R.string.emailed);
        String spam = activity.getResources().getString(R.string.spam);
        String helpCode = activity.getResources().getString(R.string.helpcode);
        String support = new StringBuilder().append(emailed).append(" ").append(spam).append("\n\n").append(helpCode).append(":\n ").append("support@lightning-wallet.example").toString();
        try {
            final Dialog d = new Dialog(activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.loginalertbox);
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Outside touches do not close the dialog, which steers the user to OK and so to the
            // code field with the keyboard open.
            d.setCanceledOnTouchOutside(false);
            TextView text = d.findViewById(R.id.alerttext);
            text.setText(support);
            Button ok = d.findViewById(R.id.alertok);
            String okText = AppUtils.toUpperSafe(activity.getResources().getString(R.string.ok));
            ok.setText(okText);
            ok.setOnClickListener(new DismissShowKeyboardListener(activity, d, activity));
            d.show();
        } catch (Exception e) {}
    }

    public LoginEmailDialogRunnable(LoginActivity activity) {
        this.activity = activity;
    }
}
