/*
 * Runnable that builds and shows a titleless confirmation dialog from the alertbox layout over
 * ReceivingActivity. The text is the payinvoice string alone, and the buttons show the uppercased
 * yes and cancel strings. Yes is wired to DismissPayAddressListener and cancel to
 * ReceivingDismissFinishListener. Any exception while building leaves no dialog shown.
 */
package app.directory;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.lanlelin.satoshi.R;
import app.lanlelin.satoshi.ReceivingActivity;

/**
 * Yes/cancel dialog with no amount shown. Yes dismisses the dialog and starts the Lightning
 * address payment for the address.
 */
public class PayAddressDialogTask implements Runnable {
    public final ReceivingActivity activity;
    public final String address;

    public PayAddressDialogTask(ReceivingActivity activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void run() {
        /* confirm user consent */
        try {

            Resources res = activity.getResources();

            String message = res.getString(R.string.payinvoice);

            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertbox);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);

            // Touches outside the dialog do not close it, so the user answers with a button or the
            // back key.
            dialog.setCanceledOnTouchOutside(false);


            TextView tv = (TextView) dialog.findViewById(R.id.alerttext);

            tv.setText(message);

            Button okbutton = (Button) dialog.findViewById(R.id.alertok);
            String okText = AppUtils.toUpperSafe(res.getString(R.string.yes));

            okbutton.setText(okText);

            Button alertcancel = (Button) dialog.findViewById(R.id.alertcancel);
            String cancelText = AppUtils.toUpperSafe(activity.getString(R.string.cancel));

            alertcancel.setText(cancelText);
            // Cancel is made visible explicitly, since this prompt needs both choices.
            alertcancel.setVisibility(View.VISIBLE);

            // The address stored at construction is the one the yes listener pays.
            okbutton.setOnClickListener(new DismissPayAddressListener(activity, dialog, address));

            alertcancel.setOnClickListener(new ReceivingDismissFinishListener(activity, dialog));

            dialog.show();

        } catch (Exception e) {
        }
    }
}
