/*
 * Follows recorded events from the SDK to the server across an outage. While the server is
 * stopped, rewarded shows and a saved interrupt fill four tables and stay there. After a new
 * server starts, further records trigger uploads that carry the waiting ones, which then leave
 * their tables. Finally the received /sync_data, /event and /v2/interrupt bodies are checked for
 * the shape and count of the rv1 records.
 */
package com.fennora.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennora.sdk.JobTestCase;
import com.fennora.sdk.sen.AdSdkManager;
import com.fennora.sdk.sen.SEN;
import com.fennora.stubs.AdServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Event tracking and storage: what the SDK records lands in its table, waits there while
 * the server is down and leaves the device once the server has acknowledged it.
 */
public class EventsTest extends JobTestCase {
    private DataBaseStorage db;

    @Test
    public void recordsWaitWhileTheServerIsDownThenReachItAndLeaveTheirTables() throws Exception {
        startBehindKeyCheck();
        // The helpers below read the SDK's tables through this instance.
        db = DataBaseStorage.getInstance(activity);
        server.stop();

        // server down: a rewarded show with nothing ready records a tracked "show", an analytics
        // "show" and EventData 17 (two shows, so the tracker asks for an upload); an interrupt is saved
        SEN.showRewardedAd("rv1");
        SEN.showRewardedAd("rv1");
        AdSdkManager.getInstance().saveErrorData("rv1", error("9001", "rv1"), false, 0, 1);
        waitFor("the records in their tables", () -> tracked("rv1") == 2 && analytics("rv1") == 2
                && failures().size() == 2 && errors("9001") == 1);
        // EventData 17 rows carry no placement, so they are tracked by timestamp: this snapshot
        // identifies the two recorded while the server was down.
        final List<Long> downFailures = failures();
        // Gives any upload attempt time to fail, and equal timestamp lists afterwards show that no
        // row was dropped or added.
        settle(1500);
        assertEquals("tracked events kept", 2, tracked("rv1"));
        assertEquals("analytics events kept", 2, analytics("rv1"));
        assertEquals("EventData 17 kept", downFailures, failures());
        assertEquals("error kept", 1, errors("9001"));

        // server back: the next records bring the waiting ones along
        server = new AdServerStandIn().start();
        SEN.showRewardedAd("rv2");
        SEN.showRewardedAd("rv2");
        AdSdkManager.getInstance().saveErrorData("rv2", error("9002", "rv2"), false, 0, 1);
        // Success is shown by the rv1 rows and the snapshot timestamps disappearing, not by rv2's
        // own records.
        waitFor("the waiting records gone from their tables", () -> tracked("rv1") == 0 && analytics("rv1") == 0
                && !failures().contains(downFailures.get(0)) && !failures().contains(downFailures.get(1)) && errors("9001") == 0);

        // sync_data: form with appid (tga_key) and data_list, the envelope of PROTOCOL #13
        int shows = 0;
        for (AdServerStandIn.Request r : server.received("/sync_data")) {
            assertTrue(r.body, r.body.contains("appid=demo"));
            // appid=demo is expected at the end of the form and is stripped before the rest is
            // parsed as a JSON array.
            String list = r.body.substring(r.body.indexOf("data_list=") + "data_list=".length()).replaceFirst("&appid=demo$", "");
            for (JSONObject e : objects(new JSONArray(list))) {
                if ("show".equals(e.getString("#event_name")) && "rv1".equals(e.getJSONObject("properties").optString("pid"))) {
                    shows++;
                    assertEquals("track", e.getString("#type"));
                    assertTrue(e.getString("#time"), e.getString("#time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
                    assertTrue(e.toString(), e.has("#distinct_id") && e.has("#ip") && e.has("#pst"));
                }
            }
        }
        // Exactly two across all requests since the restart: each waiting show was sent once and
        // not repeated by later uploads.
        assertEquals("tracked shows at sync_data", 2, shows);

        // /event: encrypted JSON arrays; analytics objects carry C, their fields, event_name and
        // event_id; EventData objects their payload, event_id and timestamp
        int analyticsShows = 0;
        List<Long> sentFailures = new ArrayList<>();
        for (AdServerStandIn.Request r : server.received("/event")) {
            for (JSONObject e : objects(new JSONArray(r.body))) {
                if ("show".equals(e.optString("event_name")) && "rv1".equals(e.optString("placement_id"))) {
                    analyticsShows++;
                    assertEquals(0, e.getInt("event_id"));
                    assertEquals("0", e.getString("flag"));
                    assertTrue(e.toString(), e.has("uuid") && e.has("reason") && e.has("osv"));
                } else if (e.optInt("event_id") == 17 && !e.has("event_name")) {
                    sentFailures.add(e.getLong("timestamp"));
                    assertEquals("rewarded_video", e.getString("ad_unit"));
                    assertEquals("false", e.getString("status"));
                    assertTrue(e.toString(), e.has("errorCode"));
                }
            }
        }
        assertEquals("analytics shows at /event", 2, analyticsShows);
        // containsAll rather than equality, because the rv2 failures recorded after the restart
        // are sent as well.
        assertTrue("EventData 17 at /event: " + sentFailures, sentFailures.containsAll(downFailures));

        // /v2/interrupt: C + interrupt[] of ErrorData objects + connection_type
        int interrupts = 0;
        for (AdServerStandIn.Request r : server.received("/v2/interrupt")) {
            JSONObject body = new JSONObject(r.body);
            for (JSONObject e : objects(body.getJSONArray("interrupt"))) {
                if ("9001".equals(e.optString("campaignid"))) {
                    interrupts++;
                    assertEquals("rv1", e.getString("placement_id"));
                    assertEquals("old-1", e.getString("reqid"));
                    // clk_t 11 traces back to setClick_offer(11) in error(), and reqid old-1 to
                    // its tenth constructor argument.
                    assertEquals(11, e.getLong("clk_t"));
                    assertTrue(e.toString(), e.has("connection_type"));
                }
            }
        }
        assertEquals("interrupt at /v2/interrupt", 1, interrupts);
    }

    /**
     * Builds an interrupt record for a campaign and placement, stamped with the current time;
     * later checks look only at the campaign, placement, request id and click offer.
     */
    private static ErrorData error(String campaignId, String placementId) {
        IgeClientInfo clientInfo = new IgeClientInfo();
        clientInfo.setClick_offer(11);
        return new ErrorData(campaignId, placementId, System.currentTimeMillis(), "3", "2", "{}", "0", "s-1", "3001", "old-1",
                10, 0, 1, 0, true, "ok", 5, "", "pst", clientInfo, "0", "u-1", "0", "0", "-1", "-1", "-1", "exp");
    }

    private int tracked(String pid) throws Exception {
        int n = 0;
        for (ThinkingEventData t : db.loadTgaEvent()) {
            JSONObject e = t.toJsonObj();
            // Counts only show events, so other tracked events for the same pid cannot disturb the
            // expected totals of 2 and then 0.
            n += "show".equals(t.getEvent_name()) && pid.equals(e.getJSONObject("properties").optString("pid")) ? 1 : 0;
        }
        return n;
    }

    private int analytics(String pid) {
        int n = 0;
        for (EventAnalyzeData a : db.loadEventAnylizes()) {
            n += "show".equals(a.getEvent_name()) && pid.equals(a.toJsonObj().optString("placement_id")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Collects the timestamps of every EventData 17 in the rewarded_video table, whatever
     * placement it came from.
     */
    private List<Long> failures() {
        List<Long> times = new ArrayList<>();
        for (EventData e : db.loadEvents("rewarded_video")) {
            if (e.getEventId() == 17) {
                times.add(e.getTimeStamp());
            }
        }
        return times;
    }

    /**
     * Matches on campaign id, so the rv2 interrupt with campaign 9002 never counts toward 9001.
     */
    private int errors(String campaignId) {
        int n = 0;
        for (ErrorData e : db.loadErrors()) {
            n += campaignId.equals(e.getCampaignid()) ? 1 : 0;
        }
        return n;
    }

    private static List<JSONObject> objects(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }
}
