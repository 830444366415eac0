/*
 * Saves, loads and clears EventData rows, with the eventType string naming which group they belong
 * to.
 */
package com.fennora.sdk.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage for queued EventData rows, kept apart by an event type string.
 */
public interface IEventsStorageHelper {

    void saveEvents(List<EventData> events, String eventType);

    ArrayList<EventData> loadEvents(String eventType);

    /**
     * Clears every stored row of that type, not only the rows last loaded.
     */
    void clearEvents(String eventType);
}
