package app.directory;

/**
 * connects to SSE in background thread
 */
public class SseConnectTask implements Runnable {

    public final SseClient client;

    public SseConnectTask(SseClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // Runs on an executor thread; connect only enqueues the call, the response is read on the
        // OkHttp thread.
        client.connect();
    }
}
