/*
 * Turns stream events and errors from SseClient into actions on its SseManager. Each event's data
 * is read as a JSON array whose first number is a status: an empty array stops the manager, and
 * status 1 or 2 stops it and broadcasts an "ssevent" intent with that status within the app. The
 * closed flag set here makes later errors be ignored; otherwise an end-of-stream error stops the
 * manager and broadcasts ssetimeout, and any other error just stops it.
 */
package app.directory;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.EOFException;

import org.json.JSONArray;

/**
 * handles SSE events
 */
public class SseEventListener implements ReceiveCallback {

    public final SseManager manager;

    /**
     * catch SSE event
     */
    @Override
    public void onEvent(SseEvent event) {

        final String data = event.value;

        try {

            // Data that is not a JSON array throws, and the event is ignored.
            final JSONArray array = new JSONArray(data);

            if (array.length() == 0) {
                manager.stop();
            } else {
                // Any other status only resets closed to false and leaves the stream open.
                final int status = array.getInt(0);

                // statuses 1 and 2 end the stream: stop listening and broadcast them
                manager.closed = status == 1 || status == 2;

                if (status == 1 || status == 2) {
                    manager.stop();

                    final Intent intent = new Intent("ssevent");
                    intent.putExtra("ssestatus", status);
                    LocalBroadcastManager.getInstance(manager.context).sendBroadcast(intent);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * catch SSE error
     */
    @Override
    public void onError(Exception ex) {

        try {
            if (manager.closed) {
                return;
            }

            // end of stream: stop and report a timeout
            if (ex instanceof EOFException) {
                // stop
                manager.stop();
                // send message
                final Intent intent = new Intent("ssevent");
                intent.putExtra("ssetimeout", 1);
                LocalBroadcastManager.getInstance(manager.context).sendBroadcast(intent);
            } else {
                manager.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * constructor
     */
    public SseEventListener(SseManager manager) {
        this.manager = manager;
    }

    /**
     * called when the connection is open (noop)
     */
    @Override
    public void onOpen() {

    }
}
