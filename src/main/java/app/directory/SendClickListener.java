/*
 * Dispatches SendActivity's button taps by a fixed action number. Action 0 restarts MainActivity
 * in a new, cleared task. Action 1 hides the surface view and opens a dialog for a typed address,
 * wired to EditBoxOkListener and EditBoxCancelListener. Action 2 reads the clipboard and passes a
 * lightning invoice or LNURL to SendActivity. Any other number calls goBack.
 */
package app.directory;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import app.lanlelin.satoshi.MainActivity;
import app.lanlelin.satoshi.R;
import app.lanlelin.satoshi.SendActivity;

public final class SendClickListener implements View.OnClickListener {
    public final SendActivity activity;
    public final int action;
    public SendClickListener(SendActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:
                {
                try {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                } catch(Exception e) { }
                break;
                }
            case 1:
                {
                
                try {
                    // The view stays hidden while the dialog is open, and of the two button
                    // listeners only EditBoxCancelListener shows it again.
                    activity.surfaceView.setVisibility(View.GONE);
                    Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.editbox);
                    // A tap outside the dialog closes it without running either button listener.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    
                    EditText input = (EditText) dialog.findViewById(R.id.editor);
                    input.setHint("user@service.example");
                    
                    Button ok = (Button) dialog.findViewById(R.id.editok);
                    String okString = activity.getResources().getString(R.string.ok);
                    String cancelString = activity.getResources().getString(R.string.cancel);
                    okString = AppUtils.toUpperSafe(okString);
                    cancelString = AppUtils.toUpperSafe(cancelString);
                    ok.setText(okString);
                    
                    Button cancel = (Button) dialog.findViewById(R.id.editcancel);
                    cancel.setText(cancelString);
                    
                    // The same SendActivity is passed twice, filling both the sendActivity and the
                    // activity field of each listener.
                    ok.setOnClickListener(new EditBoxOkListener(activity, activity, input, dialog));
                    
                    cancel.setOnClickListener(new EditBoxCancelListener(activity, activity, input, dialog));
                    
                    input.requestFocus();
                    dialog.show();
                } catch(Exception e) { 
                }
                break;
                }
            case 2:
                {
               //Button paste pressed
               try {
               String data = activity.readClipboard();
               // A null clipboard read shows errorclip and returns at once, skipping the break
               // below. An empty string gets the general lightning error instead.
               if(data == null) {
               data = activity.getString(R.string.errorclip);
               AppUtils.showMessage(activity, data);
               return;
               }
               
               if(data.equals("")) {
               data = activity.getString(R.string.errorlightning);
               AppUtils.showMessage(activity, data);
               } else if(data.contains("LNBC") || data.contains("lnbc")) {
               activity.invoiceText.setText(data);
               activity.surfaceView.setVisibility(View.GONE);
               activity.handleInvoice(data);
               } else if(data.contains("LNURL") || data.contains("lnurl")) {
               activity.invoiceText.setText(data);
               activity.surfaceView.setVisibility(View.GONE);
               activity.handleLnurl(data);
               } else {
               data = activity.getString(R.string.errorlightning);
               AppUtils.showMessage(activity, data);
               }
               
               } catch(Exception e) { }
                }
               // This break sits outside the case 2 block and ends that case.
               break;
            default:
                // Any action other than 0, 1 or 2 ends up here.
                activity.goBack(view);
                break;
        }
    }
}
