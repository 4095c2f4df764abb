/*
 * Click handler for a dialog button. It dismisses the dialog, then calls
 * ReceivingActivity.openSendScreen with the invoice and amount it was built with. An exception
 * from either call ends the click silently.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;

import app.lanlelin.satoshi.ReceivingActivity;

/**
 * Dismisses the dialog and opens the send screen with the invoice and its amount.
 */
public class DismissOpenSendListener implements View.OnClickListener {

    public final String invoice;
    public final int amount;
    public final Dialog d;
    public final ReceivingActivity activity;

    @Override
    public void onClick(View v) {
        try {
            d.dismiss();
            // Runs only if dismiss did not throw, because both calls share one try block.
            activity.openSendScreen(invoice, amount);
        } catch (Exception e) {}
    }

    public DismissOpenSendListener(ReceivingActivity activity, Dialog d, String invoice, int amount) {
        this.activity = activity;
        this.d = d;
        this.invoice = invoice;
        this.amount = amount;
    }
}
