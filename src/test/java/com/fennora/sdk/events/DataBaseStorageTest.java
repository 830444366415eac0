/*
 * Exercises the event database directly on a file of its own. Each record type that is saved and
 * loaded back must serialise to the same JSON. Clearing by count must remove only the oldest rows.
 * That second rule lets an upload delete exactly what it sent while newer records stay queued.
 */
package com.fennora.sdk.events;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The storage rules the event uploads rest on: what is reloaded is what was stored, and a clear takes only the rows sent. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseStorageTest {
    private DataBaseStorage db;

    @Before
    public void open() {
        // Opened fresh for each test and closed afterwards, with 18 passed as the database
        // version.
        db = new DataBaseStorage(RuntimeEnvironment.getApplication(), "events-test.db", 18);
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void aReloadedEventIsTheEventStored() throws Exception {
        ThinkingEventData tracked = new ThinkingEventData("show", new JSONObject(
                "{\"#distinct_id\":\"d-1\",\"#ip\":\"error\",\"#type\":\"track\",\"#pst\":\"0\",\"#time\":\"2024-01-02 03:04:05.678\","
                        + "\"properties\":{\"pid\":\"rv1\",\"uuid\":\"u-1\",\"is_background\":true}}"));
        db.saveTgaEvent(tracked);
        // Comparing the toJsonObj strings catches any field the round trip loses, renames or
        // changes in type, including the nested properties object and its boolean.
        assertEquals(tracked.toJsonObj().toString(), db.loadTgaEvent().get(0).toJsonObj().toString());

        EventAnalyzeData analytics = new EventAnalyzeData("playiconstay", 7, new JSONObject(
                "{\"osv\":\"15\",\"placement_id\":\"pi1\",\"offer_id\":\"o-1\",\"playicon_stay_time\":1234}"));
        db.saveEventAnylize(analytics);
        EventAnalyzeData reloaded = db.loadEventAnylizes().get(0);
        assertEquals(analytics.toJsonObj().toString(), reloaded.toJsonObj().toString());
        // The event name and id must survive too, and are checked through their getters.
        assertEquals("playiconstay 7", reloaded.getEvent_name() + " " + reloaded.getEvent_id());

        EventData logged = new EventData(17, 1700000000123L, new JSONObject("{\"ad_unit\":\"rewarded_video\",\"status\":\"false\",\"errorCode\":509}"));
        // EventData is stored per ad unit, so it is saved and loaded under the same unit name.
        db.saveEvents(Collections.singletonList(logged), "rewarded_video");
        EventData reloadedEvent = db.loadEvents("rewarded_video").get(0);
        assertEquals(logged.getEventId() + " " + logged.getTimeStamp() + " " + logged.getAdditionalData(),
                reloadedEvent.getEventId() + " " + reloadedEvent.getTimeStamp() + " " + reloadedEvent.getAdditionalData());

        IgeClientInfo clientInfo = new IgeClientInfo();
        clientInfo.setClick_offer(11);
        clientInfo.setLoad_h5_end(22);
        clientInfo.setInit_websdk_called("1");
        // ErrorData carries a nested client info and many string fields, and toJsonObj(null) on
        // both sides gives comparable serialisations.
        ErrorData error = new ErrorData("2001", "rv2", 1700000000456L, "3", "2", "{\"a\":1}", "0", "s-1", "3001", "old-1",
                10, 20, 1, 1, true, "1.2.3.4", 5, "7", "pst", clientInfo, "{}", "u-1", "1", "2", "1", "0", "1", "exp");
        db.saveError(error);
        assertEquals(error.toJsonObj(null).toString(), db.loadErrors().get(0).toJsonObj(null).toString());
    }

    @Test
    public void aClearByCountTakesOnlyTheRowsSent() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            db.saveTgaEvent(new ThinkingEventData(name, new JSONObject()));
            db.saveEventAnylize(new EventAnalyzeData(name, 1, new JSONObject()));
        }
        // These sizes play the part of what an upload sent: three rows in each table.
        int tgaSent = db.loadTgaEvent().size();
        int analyticsSent = db.loadEventAnylizes().size();
        // recorded while the upload is on its way
        db.saveTgaEvent(new ThinkingEventData("d", new JSONObject()));
        db.saveEventAnylize(new EventAnalyzeData("d", 1, new JSONObject()));

        // Clearing by count takes the three oldest rows of each table, so "d", saved after the
        // loads, must be the only row left in each.
        db.clearTgaEvent(tgaSent);
        db.clearEventAnylizes(analyticsSent);

        List<String> left = new ArrayList<>();
        for (ThinkingEventData t : db.loadTgaEvent()) {
            left.add("tga " + t.getEvent_name());
        }
        for (EventAnalyzeData a : db.loadEventAnylizes()) {
            left.add("analytics " + a.getEvent_name());
        }
        assertEquals("[tga d, analytics d]", left.toString());
    }
}
