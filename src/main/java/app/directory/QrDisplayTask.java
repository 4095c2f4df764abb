/*
 * Holds a text and a bitmap and passes both to TransferActivity.showBarcode when run, so the call
 * can be handed around as a Runnable; any exception it raises is swallowed.
 */
package app.directory;

import android.graphics.Bitmap;

import app.lanlelin.satoshi.TransferActivity;

public class QrDisplayTask implements Runnable {

    public final TransferActivity activity;
    public final String text;
    public final Bitmap bitmap;

    public QrDisplayTask(TransferActivity activity, String text, Bitmap bitmap) {
        this.activity = activity;
        this.text = text;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        try {
            activity.showBarcode(text, bitmap);
        } catch (Exception ignored) {
        }
    }
}
