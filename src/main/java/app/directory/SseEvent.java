/*
 * Holds one stream event but keeps only its data; the event name and id are dropped.
 */
package app.directory;

public class SseEvent {
    
    public String value;
    
    public SseEvent(String event, String id, String data) {
        this.value = data;
    }
}
