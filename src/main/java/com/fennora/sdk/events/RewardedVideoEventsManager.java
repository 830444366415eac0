/*
 * A singleton queue for rewarded-video events that buffers in memory until start supplies storage.
 * It then saves every logged event and uploads stored events whenever the server-response flag is
 * set. All public methods synchronize on the instance, while the actual storage and network work
 * runs later on one worker thread, in submission order.
 */
package com.fennora.sdk.events;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.net.ApiUrls;
import com.fennora.sdk.net.HttpHelper;
import com.fennora.sdk.sen.CipherHelper;
import com.fennora.sdk.utils.SenLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the availability and show-failure events (EventData 302, 17) in the events table and sends
 * them to the event endpoint once the server has answered; an answer with a body clears them.
 * Saving and uploading run one after the other on a single worker, so no event is saved between an
 * upload's load and its clear.
 */
public class RewardedVideoEventsManager {
    private static final String TAG = "RewardedVideoEventsManager";
    private static final String EVENT_TYPE = "rewarded_video";
    private static RewardedVideoEventsManager sInstance;

    /**
     * One thread, so saves and uploads run strictly in the order they were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Events logged before start, saved once the storage is known.
     */
    private final ArrayList<EventData> pending = new ArrayList<EventData>();
    /**
     * Null until start; while null, log buffers events into pending instead of saving them.
     */
    private IEventsStorageHelper storageHelper;
    /**
     * Uploads are only queued while this is true; setting it to false stops new uploads, but an
     * upload already queued still runs.
     */
    private boolean hasServerResponse = false;

    public static synchronized RewardedVideoEventsManager getInstance() {
        if (sInstance == null) {
            sInstance = new RewardedVideoEventsManager();
        }
        return sInstance;
    }

    public synchronized void start(Context context) {
        // Only the first start with a non-null context takes effect; later calls do nothing.
        if (storageHelper != null || context == null) {
            return;
        }
        storageHelper = DataBaseStorage.getInstance(context);
        if (!pending.isEmpty()) {
            // Saves a copy because the save runs later on the worker, while pending is cleared
            // right away.
            save(new ArrayList<EventData>(pending));
            pending.clear();
        }
        // Covers a server response that arrived before start; the upload is queued after the save,
        // so it includes the flushed events.
        if (hasServerResponse) {
            upload();
        }
    }

    public synchronized void setHasServerResponse(boolean hasServerResponse) {
        this.hasServerResponse = hasServerResponse;
        if (hasServerResponse && storageHelper != null) {
            upload();
        }
    }

    public synchronized void log(EventData eventData) {
        if (eventData == null) {
            return;
        }
        // Before start the event is only buffered and no upload is attempted.
        if (storageHelper == null) {
            pending.add(eventData);
            return;
        }
        ArrayList<EventData> events = new ArrayList<EventData>();
        events.add(eventData);
        save(events);
        if (hasServerResponse) {
            upload();
        }
    }

    private void save(final ArrayList<EventData> events) {
        // The helper is captured into a local before submission, so the task does not read the
        // field from the worker thread.
        final IEventsStorageHelper helper = storageHelper;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                helper.saveEvents(events, EVENT_TYPE);
            }
        });
    }

    /**
     * Posts the stored events as an encrypted JSON array, one object per event: its payload plus
     * event_id and timestamp.
     */
    private void upload() {
        final IEventsStorageHelper helper = storageHelper;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loads all stored rows of this type on the worker; with none stored, nothing
                    // is sent.
                    ArrayList<EventData> events = helper.loadEvents(EVENT_TYPE);
                    if (events == null || events.isEmpty()) {
                        return;
                    }
                    JSONArray message = new JSONArray();
                    for (EventData event : events) {
                        // The payload is parsed back and extended with two keys. For example,
                        // {"a":1} with id 302 at time 1000 becomes
                        // {"a":1,"event_id":302,"timestamp":1000}.
                        JSONObject obj = new JSONObject(event.getAdditionalData());
                        obj.put("event_id", event.getEventId());
                        obj.put("timestamp", event.getTimeStamp());
                        message.put(obj);
                    }
                    String result = HttpHelper.post(ApiUrls.getEventUrl(), CipherHelper.encrypt(message.toString()), null);
                    // A null or empty reply keeps the rows, so they are sent again on the next
                    // upload.
                    if (!TextUtils.isEmpty(result)) {
                        helper.clearEvents(EVENT_TYPE);
                    }
                } catch (Exception e) {
                    // Any failure is logged, and the stored events remain for a later attempt.
                    SenLogger.e(TAG, "upload failed", e);
                }
            }
        });
    }
}
