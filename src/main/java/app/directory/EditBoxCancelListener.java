/*
 * Handles the cancel button of the address entry dialog built by SendClickListener: it closes the
 * keyboard, shows SendActivity's surface view again and dismisses the dialog.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.lanlelin.satoshi.SendActivity;

public class EditBoxCancelListener implements View.OnClickListener {
    
    public final SendActivity sendActivity;
    public final SendActivity activity;
    public final EditText input;
    public final Dialog dialog;
    
    public EditBoxCancelListener(SendActivity sendActivity, SendActivity activity, EditText input, Dialog dialog) {
        this.sendActivity = sendActivity;
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }
    
    @Override
                    public void onClick(View cancelView) {
                        try {
                             AppUtils.hideKeyboard(activity, input);
                             // SendClickListener hides this view before opening the dialog, so
                             // cancelling has to make it visible again.
                             sendActivity.surfaceView.setVisibility(View.VISIBLE);
                             dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
}
