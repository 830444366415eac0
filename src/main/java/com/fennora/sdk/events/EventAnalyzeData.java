/*
 * Holds one analytics event: a name, a numeric id and a JSON object of extra fields. toJsonObj
 * flattens them into a single object, and the storage later rebuilds an event from that object.
 */
package com.fennora.sdk.events;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One analytics event for /event: its name, its id and its fields. toJsonObj is what the eventAnylize
 * table stores and what DataBaseStorage feeds back to the constructor, so a reloaded event gives the
 * same object.
 */
public class EventAnalyzeData {
    /**
     * Row id assigned through set_id; it is not written by toJsonObj.
     */
    private int _id;
    private String event_name;
    private int event_id;
    private JSONObject extra;

    /**
     * The extra object is kept as passed, not copied.
     */
    public EventAnalyzeData(String eventName, int eventId, JSONObject extra) {
        this.event_name = eventName;
        this.event_id = eventId;
        this.extra = extra;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getEvent_id() {
        return event_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    /**
     * A copy of the fields plus event_name and event_id.
     */
    public JSONObject toJsonObj() {
        JSONObject obj = new JSONObject();
        try {
            if (extra != null) {
                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    obj.put(key, extra.opt(key));
                }
            }
            // Written after the extra keys, so event_name and event_id win over same-named keys in
            // extra. For example, extra {"event_id":5} with eventId 9 gives event_id 9; a null
            // name leaves its key absent.
            obj.put("event_name", event_name);
            obj.put("event_id", event_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
