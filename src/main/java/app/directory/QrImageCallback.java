/*
 * Handles the server reply that should carry an invoice string: a non-empty reply other than the
 * codes 0 and 2 is drawn as a 300-pixel QR bitmap and handed to QrDisplayTask on the UI thread.
 * The codes and a missing body show an error on the transfer screen, and a failed request or a
 * non-success status shows a connection error.
 */
package app.directory;

import android.app.Activity;
import android.graphics.Bitmap;

import app.lanlelin.satoshi.TransferActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * generate QR code
 */
public class QrImageCallback implements Callback {

    public final TransferActivity activity;
    public final Activity context;

    /**
     * constructor
     */
    public QrImageCallback(TransferActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * callback
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // check response
        if (response.isSuccessful()) {

            // extract content
            ResponseBody responseBody = response.body();

            // error
            if (responseBody == null) {
                activity.showError(0);
                return;
            }

            // check extracted data
            final String invoice = responseBody.string().trim();

            try {
                // check invoice
                if (AppUtils.isEmpty(invoice) || String.valueOf(0).equals(invoice)) {
                    // A blank reply or 0 maps to error 0, 2 maps to error 2, and an invoice that
                    // cannot be encoded maps to error 3.
                    activity.showError(0);
                }
                // error from server
                else if (String.valueOf(2).equals(invoice)) {
                    activity.showError(2);
                }
                // go
                else {
                    final Bitmap qr_bitmap = AppUtils.encodeQrBitmap(invoice, 300);

                    if (qr_bitmap == null) {
                        activity.showError(3);
                    }
                    else {
                        // OkHttp calls back on a background thread, so the view work is posted to
                        // the UI thread.
                        activity.runOnUiThread(new QrDisplayTask(activity, invoice, qr_bitmap));
                    }
                }
            } catch (Exception e) {
            }
        }
        else {
            AppUtils.showConnectionError(context);
        }

        // Reached after both the success and the non-success branches, releasing the response.
        AppUtils.closeResponse(response);
    }

    /**
     * request failed
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // display error message toast
        AppUtils.showConnectionError(context);
        // stacktrace
        e.printStackTrace();
    }
}
