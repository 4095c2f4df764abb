package app.directory;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Server Sent Event manager
 */
public class SseManager {

    public Context context;
    public SseClient client;
    public boolean closed = false;

    /**
     * constructor
     */
    public SseManager(final Context context) {
        // Only stores the context; the try cannot catch anything from an assignment.
        try {
            this.context = context;
        } catch (Exception e) {
        }
    }

    /**
     * start listening to events
     */
    public void start(final String rha) {

        try {

            String server_url = "https://wallet.example/app/ssevent.php?rha=" + rha;
            Map<String, String> headers = new HashMap<>();
            // rha is appended to the URL without encoding, so it must already be URL-safe.
            // Drops any previous connection first, before the field is replaced.
            if (client != null) {
                client.disconnect();
            }
            client = new SseClient(server_url, headers, new SseEventListener(this));

        } catch (Exception e) {
        }

        try {

            // connect in background thread
            if (client != null) {
                // A new client starts as DISCONN, hence the reset to INIT before connecting.
                client.state = SseClient.SSE_STATE_INIT;
                // A single-thread executor per start, shut down once the connect task has run.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new SseConnectTask(client));
                executor.shutdown();
            }

        } catch (Exception e) {
        }
    }

    /**
     * stop listening to events
     */
    public void stop() {

        try {
            if (client != null) {
                client.disconnect();
            }
        } catch (Exception e) {
        }
    }
}
