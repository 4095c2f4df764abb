/*
 * Listens to a server-sent event stream for a pending receive and turns each event into a screen
 * update on ReceiveActivity. Every event carries a JSON array whose first element is the payment
 * state. The state is recorded on the activity and then applied on the UI thread by
 * ReceiveStatusUpdater. Stream errors stop the stream unless payment has already finished.
 */
package app.directory;

import app.lanlelin.satoshi.R;
import app.lanlelin.satoshi.ReceiveActivity;

import java.io.EOFException;
import java.util.Objects;

import org.json.JSONArray;

public class ReceiveStateListener implements ReceiveCallback {

    public final ReceiveActivity activity;

    public ReceiveStateListener(ReceiveActivity receiveActivity) {
        activity = receiveActivity;
    }

    @Override
    public void onError(Exception e) {
        try {
            // An error that arrives after state 1 or 2 has been seen is ignored, because onEvent
            // sets paymentFinished for those states.
            if (activity.paymentFinished) {
                return;
            } else if (e instanceof EOFException) {
                activity.stopSse(true);
                activity.postAlert(activity.getResources().getString(R.string.timeout), false);
            } else {
                activity.stopSse(true);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onEvent(SseEvent data) {
        String json = data.value;
        Objects.requireNonNull(json);
        try {
            JSONArray results = new JSONArray(json);
            if (results.length() == 0) {
                activity.showError("");
                activity.stopSse(false);
            } else {
                int state = results.getInt(0);
                // 1 = completed, 2 = cancelled
                activity.paymentFinished = state == 1 || state == 2;
                // paymentFinished is set on the listener's thread before the UI update is queued,
                // so an error arriving in between is already ignored.
                activity.runOnUiThread(new ReceiveStatusUpdater(activity, state));
            }
        } catch (Exception ignored) {
        }
    }
}
