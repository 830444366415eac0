/*
 * Wraps an event name and its envelope JSON, and rebuilds them as one flat JSON object for
 * storage. The envelope is held by reference, so changes made to it after construction show up in
 * later toJsonObj results.
 */
package com.fennora.sdk.events;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One tracking event for sync_data: EventTracker's envelope (#distinct_id, #ip, #type, #pst, #time,
 * properties) under an event name. toJsonObj is what the tgaEvent table stores and what
 * DataBaseStorage feeds back to the constructor.
 */
public class ThinkingEventData {
    private int id;
    private String event_name;
    private JSONObject envelope;

    public ThinkingEventData(String eventName, JSONObject envelope) {
        this.event_name = eventName;
        this.envelope = envelope;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEvent_name() {
        return event_name;
    }

    /**
     * A copy of the envelope plus #event_name.
     */
    public JSONObject toJsonObj() {
        JSONObject obj = new JSONObject();
        try {
            if (envelope != null) {
                Iterator<String> keys = envelope.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // opt returns the stored value itself, so nested objects and arrays are shared
                    // with the envelope rather than copied.
                    obj.put(key, envelope.opt(key));
                }
            }
            // Put last, so any #event_name key already in the envelope is replaced; a null name
            // removes the key, as org.json put does with null.
            obj.put("#event_name", event_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
