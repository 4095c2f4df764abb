/*
 * Keeps a server-sent events stream open over OkHttp and passes each event to a ReceiveCallback.
 * connect enqueues a GET with the event-stream Accept header, the last seen event id and any extra
 * headers. On a successful response the callback thread marks the client connected and blocks in
 * SseEventParser, which gathers field lines and dispatches an event at each blank line. Failures
 * go through handleFailure, which notifies the listener and reconnects after retryDelayMs until
 * retryCount passes 3.
 */
package app.directory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * Connect to a server via SSE
 */
public class SseClient {

    public final String url;
    public final Map<String, String> headers;
    public final ReceiveCallback listener;
    public Thread thread;
    public Call call;
    /**
     * A fresh client starts disconnected; connect sets INIT and a successful response sets CONN.
     */
    public int state = SSE_STATE_DISCONN;
    /**
     * Empty means no Last-Event-ID header; dispatchEvent stores each received id here for
     * reconnects.
     */
    public String lastEventId = "";
    /**
     * Pause before each reconnect, replaced by a valid retry field from the stream.
     */
    public long retryDelayMs = 2000L;
    /**
     * Starts at 1 and rises once per retry, so three reconnects are tried before disconnect.
     */
    public int retryCount = 1;

    // state flags
    public static final int SSE_STATE_INIT = 0;
    public static final int SSE_STATE_CONN = 1;
    public static final int SSE_STATE_DISCONN = 2;

    /**
     * contructor
     */
    public SseClient(final String url, final Map<String, String> headers, final ReceiveCallback listener) {
        this.url = url;
        this.headers = headers;
        this.listener = listener;
    }

    /**
     * connects to server
     */
    public final void connect() {

        try {

            // change state
            state = SSE_STATE_INIT;

            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // A read timeout of 0 means none, so an idle stream is not closed between events.
            builder.readTimeout(0L, TimeUnit.MILLISECONDS);
            final OkHttpClient client = builder.build();
            final Request.Builder requestBuilder = new Request.Builder().url(url);

            requestBuilder.addHeader("Accept", "text/event-stream");

            if (!lastEventId.isEmpty()) {
                requestBuilder.addHeader("Last-Event-ID", lastEventId);
            }

            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    requestBuilder.addHeader(header.getKey(), header.getValue());
                }
            }

            call = client.newCall(requestBuilder.build());
            // Callbacks run on an OkHttp worker thread, and onResponse keeps that thread busy for
            // the life of the stream.
            call.enqueue(new Callback() {

                @Override
                public void onResponse(Call call, Response response) {

                    if (response != null && response.isSuccessful()) {

                        // handle connected
                        state = SSE_STATE_CONN;
                        listener.onOpen();
                        try {
                            ResponseBody body = response.body();
                            if (body != null) {
                                BufferedSource source = body.source();
                                if (source != null) {
                                    SseEventParser parser = new SseEventParser(source);
                                    parser.readLoop();
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // handle failed
                        if (response != null) {
                            // The failed response is closed before handleFailure, which may sleep
                            // and reconnect on this thread.
                            response.close();
                            handleFailure(SseClient.this, new IOException(response.message()));
                        } else {
                            handleFailure(SseClient.this, new IOException());
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // handle failed
                    handleFailure(SseClient.this, e);                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * handle connection failure
     */
    public static void handleFailure(SseClient client, Exception e) {

        // Failures after disconnect are ignored, so they trigger no retry.
        if (client.state != SSE_STATE_DISCONN) {

            // notify
            if (client.listener != null) {
                client.listener.onError(e);
            }

            // reset call
            if (client.call != null && !client.call.isCanceled()) {
                // A live call is cancelled and retried; a missing or already cancelled call ends
                // in the disconnected state below.
                client.state = SSE_STATE_INIT;
                try {
                    // cancel call
                    if (client.call != null) {
                        client.call.cancel();
                    }
                    // try to recover
                    if (client.retryCount > 3) {
                        client.disconnect();
                    }
                    else {
                        client.retryCount++;
                        // Recorded so disconnect can interrupt the sleep; an interrupt skips the
                        // reconnect.
                        client.thread = Thread.currentThread();
                        Thread.sleep(client.retryDelayMs);
                        client.connect();
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            } else {
                client.state = SSE_STATE_DISCONN;
                client.call.cancel();
            }
        }
    }

    /**
     * stop request
     */
    public void disconnect() {

        try {
            if (thread != null) {
                thread.interrupt();
            }
            if (call != null) {
                call.cancel();
            }
            // Once set, handleFailure ignores any later failure on this client.
            state = SSE_STATE_DISCONN;
        } catch (Exception e) {
        }
    }

    /**
     * parse SSE events
     */
    public class SseEventParser {
        public BufferedSource source;
        public String eventType;
        public String eventId;
        public List<String> dataLines = new ArrayList<>();

        /**
         * constructor
         */
        public SseEventParser(final BufferedSource source) {
            this.source = source;
        }

        /**
         * parse each SSE event
         */
        public void readLoop() {

            eventType = null;
            eventId = null;
            dataLines.clear();

            if (SseClient.this.call == null) {
                return;
            }

            try {
                while (!SseClient.this.call.isCanceled()) {
                    // Okio throws EOFException when the stream ends without a final line break,
                    // which reaches the listener through handleFailure.
                    String line = source.readUtf8LineStrict();
                    if (line.isEmpty()) {
                        dispatchEvent();
                    } else {
                        parseLine(line);
                    }
                }
            } catch (IOException e) {
                handleFailure(SseClient.this, e);
            } finally {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * parse line
         */
        public void parseLine(final String line) {
            final int colonIndex = line.indexOf(":");
            // A line starting with a colon is a comment and is skipped.
            if (colonIndex == 0) {
                return;
            }
            String name = "";
            String value = "";
            if (colonIndex != -1) {
                name = line.substring(0, colonIndex);
                // Splits at the first colon and trims the value, e.g. "data: [1]" gives name data
                // and value [1].
                value = line.substring(colonIndex + 1).trim();
            } else {
                // A line without a colon is a field name with an empty value, so "data" alone adds
                // an empty data line.
                name = line;
            }
            if ("event".equals(name)) {
                eventType = value;
            } else if ("data".equals(name)) {
                dataLines.add(value);
            } else if ("id".equals(name)) {
                eventId = value;
            } else if ("retry".equals(name)) {
                try {
                    // The value is in milliseconds; an unparsable one leaves the previous delay.
                    retryDelayMs = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * fire event
         */
        public void dispatchEvent() {
            if (dataLines.isEmpty()) {
                // With no data lines the event is dropped, and its type and id stay set for the
                // next event.
                return;
            }

            StringBuilder dataString = new StringBuilder();
            // Data lines are joined with line breaks, e.g. ["a","b"] becomes "a\nb".
            for (int i = 0; i < dataLines.size(); i++) {
                if (i > 0) {
                    dataString.append("\n");
                }
                dataString.append(dataLines.get(i));
            }

            SseEvent event = new SseEvent(eventType, eventId, dataString.toString());

            if (eventId != null) {
                lastEventId = eventId;
            }

            listener.onEvent(event);
            eventType = null;
            eventId = null;
            dataLines.clear();
        }
    }
}
