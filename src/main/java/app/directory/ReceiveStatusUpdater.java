/*
 * Applies a payment state from the event stream to the receive screen. State 1 hides the barcode
 * and payment fields, shows a completed header with the amount, stops the stream, plays a
 * checkmark and schedules a sparkle. State 2 hides the same views, shows a cancelled header and
 * stops the stream. Any other state leaves the screen unchanged.
 */
package app.directory;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.lanlelin.satoshi.R;
import app.lanlelin.satoshi.ReceiveActivity;

public class ReceiveStatusUpdater implements Runnable {

    public final ReceiveActivity activity;
    public final int state;

    public ReceiveStatusUpdater(ReceiveActivity activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        if (state == 1) {
            // Payment completed
            try {
                activity.findViewById(R.id.barcode).setVisibility(View.INVISIBLE);
                activity.payRequestView.setVisibility(View.INVISIBLE);
                activity.paySatsView.setVisibility(View.INVISIBLE);
                String sats = activity.getResources().getString(R.string.sats);
                // The header spans two lines: with amountSats 500 it reads the completed text, a
                // newline, then "500" followed by a space and the sats label.
                String text = activity.getResources().getString(R.string.completed) + "\n" + activity.amountSats + " " + sats;
                activity.headerView.setText(text);
                // The event stream is stopped before playCheckmark so that no further status
                // arrives once payment is shown as completed.
                activity.stopSse(false);
                activity.playCheckmark();
                View sparkleView = activity.findViewById(R.id.sparkleView);
                SparkleDelayTask sparkleTask = new SparkleDelayTask(activity, activity, sparkleView);
                // The sparkle is posted to the main looper 900 ms later, so it begins after the
                // checkmark has started, and it is drawn on sparkleView.
                new Handler(Looper.getMainLooper()).postDelayed(sparkleTask, 900L);
            } catch (Exception ignored) {
            }
        } else if (state == 2) {
            // Payment cancelled
            try {
                activity.findViewById(R.id.barcode).setVisibility(View.INVISIBLE);
                activity.payRequestView.setVisibility(View.INVISIBLE);
                activity.paySatsView.setVisibility(View.INVISIBLE);
                String text = activity.getResources().getString(R.string.cancelled);
                activity.headerView.setText(text);
                // A cancellation stops the stream the same way a completion does, but no checkmark
                // or sparkle follows.
                activity.stopSse(false);
            } catch (Exception ignored) {
            }
        }
    }
}
