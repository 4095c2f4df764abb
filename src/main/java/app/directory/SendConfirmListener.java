/*
 * Confirms a payment from a dialog: it calls SendActivity.sendPayment with the stored mode and
 * text, then dismisses the dialog.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;

import app.lanlelin.satoshi.SendActivity;

public class SendConfirmListener implements View.OnClickListener {
    
    public final SendActivity sendActivity;
    public final int mode;
    public final String text;
    public final Dialog dialog;
    
    public SendConfirmListener(SendActivity activity, int mode, String text, Dialog dialog) {
        this.sendActivity = activity;
        this.mode = mode;
        this.text = text;
        this.dialog = dialog;
    }
    
    @Override
                    public void onClick(View noView) {
                        try {
                               // The payment is sent first; if sendPayment throws, the dismiss is
                               // skipped and the dialog stays open.
                               sendActivity.sendPayment(mode, text);
                        	dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
}
