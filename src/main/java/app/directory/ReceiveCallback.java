/*
 * Receives SseEvent objects, errors and an open notice from an event stream.
 */
package app.directory;

public interface ReceiveCallback {
    
    void onEvent(SseEvent event);    
    void onError(Exception error);
    void onOpen();
    
}
