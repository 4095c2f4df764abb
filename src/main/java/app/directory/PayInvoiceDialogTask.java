/*
 * Runnable that asks the user to confirm paying an invoice, showing the amount
 * AppUtils.parseInvoiceAmount reads from it. The dialog uses the same alertbox layout and button
 * setup as PayAddressDialogTask. Yes goes to DismissOpenSendListener with the invoice and that
 * amount, and cancel goes to ReceivingDismissCloseListener. If parsing or building throws, no
 * dialog is shown.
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

public class PayInvoiceDialogTask implements Runnable {
    public final ReceivingActivity activity;
    public final String invoice;

    public PayInvoiceDialogTask(ReceivingActivity activity, String invoice) {
        this.activity = activity;
        this.invoice = invoice;
    }

    @Override
    public void run() {
        /* ask the user to confirm the invoice amount */
        try {

            /* get the invoice amount */
            final int invoiceamount = AppUtils.parseInvoiceAmount(invoice);

            Resources res =  activity.getResources();

            String ssat = activity.getString(R.string.sats);

            // With payinvoice as "Pay" and sats as "sats", an amount of 1500 gives "Pay 1500 sats
            // ?", with a space before the question mark.
            String message = res.getString(R.string.payinvoice) + " " +
                    invoiceamount + " " + ssat + " " + "?";

            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertbox);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);

            // Outside touches are ignored, so only a button or back closes the prompt.
            dialog.setCanceledOnTouchOutside(false);


            TextView tv = (TextView) dialog.findViewById(R.id.alerttext);

            tv.setText(message);

            Button okbutton = (Button) dialog.findViewById(R.id.alertok);
            String okText = AppUtils.toUpperSafe(res.getString(R.string.yes));
            okbutton.setText(okText);

            Button alertcancel = (Button) dialog.findViewById(R.id.alertcancel);

            String cancelText = AppUtils.toUpperSafe(activity.getString(R.string.cancel));

            alertcancel.setText(cancelText);
            alertcancel.setVisibility(View.VISIBLE);

            // The amount parsed once above is passed along, so the listener receives the same
            // figure the user saw.
            okbutton.setOnClickListener(new DismissOpenSendListener(activity, dialog, invoice, invoiceamount));

            alertcancel.setOnClickListener(new ReceivingDismissCloseListener(activity, dialog));


            dialog.show();
        } catch (Exception e) {
        }
    }
}
