/*
 * Handles the OK button of the address entry dialog. It closes the keyboard and the dialog, then
 * checks the typed text against an email-like pattern. On a match it stores the text as
 * SendActivity's address, hides the subheader and asks SendActivity to fetch it as a lightning
 * address. Text that does not match leaves the address empty and shows an error message.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.lanlelin.satoshi.R;
import app.lanlelin.satoshi.SendActivity;

public class EditBoxOkListener implements View.OnClickListener {
    
    public final SendActivity sendActivity;
    public final SendActivity activity;
    public final EditText input;
    public final Dialog dialog;
    
    public EditBoxOkListener(SendActivity sendActivity, SendActivity activity, EditText input, Dialog dialog) {
        this.sendActivity = sendActivity;
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }
    
    @Override
                    public void onClick(View okView) {
                        try {
                            AppUtils.hideKeyboard(activity, input);
                            dialog.dismiss();
                            String text = input.getText().toString();
                            final String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
                            boolean b = text.matches(emailPattern);
                            // The address is cleared before the check, so a rejected entry leaves
                            // no earlier address behind.
                            sendActivity.address = "";
                            if(b) {
                                sendActivity.address = text;
                                RelativeLayout currencySelector = (RelativeLayout) sendActivity.findViewById(R.id.thesubheader);
                                currencySelector.setVisibility(View.INVISIBLE);
                                SendActivity.fetchLightningAddress(sendActivity, text);
                                    
                            } else {
                                String errorString = sendActivity.getString(R.string.erroraddress);
                                AppUtils.showMessage(activity, errorString);
                            }
                        } catch (Exception e) {
                        }
                    }
}
