/*
 * Holds one queued event: a numeric id, a millisecond timestamp and an optional JSON payload.
 */
package com.fennora.sdk.events;

import org.json.JSONObject;

/**
 * One event for RewardedVideoEventsManager: its id, when it happened and its payload.
 */
public class EventData {
    private int eventId;
    private long timeStamp;
    private JSONObject data;

    public EventData(int eventId, long timeStamp, JSONObject data) {
        this.eventId = eventId;
        this.timeStamp = timeStamp;
        this.data = data;
    }

    /**
     * Stamps the event with the current time at construction, not at save or upload.
     */
    public EventData(int eventId, JSONObject data) {
        this(eventId, System.currentTimeMillis(), data);
    }

    public int getEventId() {
        return eventId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * The payload as JSON text; loadEvents parses it back, so a missing payload is stored as "{}".
     */
    public String getAdditionalData() {
        // A null payload yields "{}", so the upload can always parse it back into an object.
        return data != null ? data.toString() : "{}";
    }
}
