package app.directory;

/**
 * Keeps only the data field. id and event are discarded.
 */
public class SseEvent {
    
    public String value;
    
    public SseEvent(String id, String event, String data) {
        this.value = data;
    }
}
