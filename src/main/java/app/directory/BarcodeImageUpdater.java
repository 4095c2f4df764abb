/*
 * Runnable that puts the held bitmap into the activity's barcode ImageView and makes it visible.
 * It touches views, so it must run on the UI thread; failures such as a missing view are
 * swallowed.
 */
package app.directory;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.lanlelin.satoshi.R;
import app.lanlelin.satoshi.ReceiveActivity;

public class BarcodeImageUpdater implements Runnable {

    public final ReceiveActivity activity;
    public final Bitmap bitmap;

    public BarcodeImageUpdater(ReceiveActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        try {
            ImageView qr = activity.findViewById(R.id.barcode);
            qr.setImageBitmap(bitmap);
            qr.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }


    }
}
