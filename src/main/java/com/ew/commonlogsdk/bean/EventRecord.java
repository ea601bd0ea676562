/*
 * Holds one event in memory: its id, timestamp, upload level and a content map. The fromEventDB
 * method builds one from a stored EventDB row by copying those four fields.
 */
package com.ew.commonlogsdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存表事件记录封装类
 *
 */
public class EventRecord {

    private final Long id;
    /**
     * The constructor and putContent copy entries in with putAll, so later edits to the caller's
     * map do not show here, although the values themselves are shared.
     */
    private final Map<String, Object> content = new HashMap<>();
    private final long timestamp;
    private int uploadLevel = 1;

    public int getUploadLevel() {
        return uploadLevel;
    }

    public void setUploadLevel(int uploadLevel) {
        this.uploadLevel = uploadLevel;
    }

    public EventRecord(Long id, long timestamp, Map<String, Object> data, int uploadLevel) {
        this.id = id;
        this.timestamp = timestamp;
        this.uploadLevel = uploadLevel;
        putContent(data);
    }

    public Long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public EventRecord putContent(Map<String, Object> map) {
        // A null or empty map is ignored, and a duplicate key takes the newer value. It returns
        // this so calls can be chained.
        if (map != null && !map.isEmpty()) this.content.putAll(map);
        return this;
    }

    @Override
    public String toString() {
        // This uses Object's class-name-and-hash text, so the content is not printed.
        return super.toString();
    }

    public Map<String, Object> getContent() {
        return this.content;
    }

    /**
     * Convert EventDB to EventRecord
     */
    public static EventRecord fromEventDB(EventDB record) {
        // A null row gives a null record instead of an exception.
        if (record == null) return null;

        return new EventRecord(record.getId(), record.getTimestamp(), record.getContent(), record.getUploadLevel());
    }

}
