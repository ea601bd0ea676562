/*
 * Plain row object for events read from or written to storage, carrying an id, a content map, a
 * timestamp and an upload level. EventRecord.fromEventDB turns it into the in-memory form.
 */
package com.ew.commonlogsdk.bean;

import java.util.Map;

/**
 * For querying, updating Java object storage last event record data class
 *
 */
public class EventDB {
    private Long id;
    /**
     * Keeps the caller's map reference as it is, unlike EventRecord, which copies the entries.
     */
    private Map<String, Object> content;
    private long timestamp;
    /**
     * The constructor always replaces this default of 1 with its argument.
     */
    private int uploadLevel = 1;

    public EventDB(Long id, Map<String, Object> content, long timestamp, int uploadLevel) {
        this.id = id;
        this.content = content;
        this.timestamp = timestamp;
        this.uploadLevel = uploadLevel;
    }

    public int getUploadLevel() {
        return uploadLevel;
    }

    public void setUploadLevel(int uploadLevel) {
        this.uploadLevel = uploadLevel;
    }

    public Long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "EventDB{" +
                "id=" + id +
                ", content=" + content +
                ", timestamp=" + timestamp +
                ", uploadLevel=" + uploadLevel +
                '}';
    }
}
