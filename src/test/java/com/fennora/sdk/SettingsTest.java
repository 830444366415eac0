/*
 * Runs the SDK behind the key check, then changes settings and inspects the bodies that the local
 * server receives. The user id and the GDPR flag must appear in the wall creative request and in
 * the tracked preload event. It also checks that tryException throws. Setting the rewarded
 * listener to null must not drop callbacks already on their way to the old one.
 */
package com.fennora.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.sen.SEN;
import com.fennora.stubs.AdServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * setUserId and setGDPR change what the next requests carry; tryException throws; a removed
 * listener still gets the callbacks already posted to it.
 */
public class SettingsTest extends JobTestCase {
    @Test
    public void userIdAndGdprReachTheNextRequests() throws Exception {
        startBehindKeyCheck();
        waitFor("/initoffer", () -> !server.received("/initoffer").isEmpty());
        // the limit-ad-tracking flag rides under the code's blank key ("")
        assertEquals(false, new JSONObject(server.received("/initoffer").get(0).body).get(""));

        SEN.setUserId("player-7");
        // Set after /initoffer was seen, so that request shows the earlier value and the next one
        // the change: the blank key goes from false to true.
        SEN.setGDPR(true);
        SEN.prepareWallAds("wall1");
        waitFor("/wallcreative", () -> !server.received("/wallcreative").isEmpty());
        JSONObject wallCreative = new JSONObject(server.received("/wallcreative").get(0).body);
        assertEquals("player-7", wallCreative.get("user_id"));
        assertEquals(true, wallCreative.get(""));
        waitFor("the wall1 preload event with the user id", () -> preloadUserId("wall1") != null);
        assertEquals("player-7", preloadUserId("wall1"));

        assertThrows(RuntimeException.class, SEN::tryException);

        // a listener the game removes still hears, on the listener thread, what was already on its way to it
        CountDownLatch busy = new CountDownLatch(1);
        List<String> heard = new CopyOnWriteArrayList<>();
        // A dynamic proxy records each call as the method name plus its first argument, then
        // blocks on the latch and holds the listener thread; the Boolean it returns is ignored for
        // void methods.
        SEN.setRewardedAdListener((RewardedAdListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RewardedAdListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName() + " " + args[0]);
                    return busy.await(5, TimeUnit.SECONDS);
                }));
        SEN.prepareRewardedAd("rv9"); // no such placement
        SEN.prepareRewardedAd("rv9");
        // Cleared while the proxy is still blocked in its first call, yet the test expects both
        // answers to arrive.
        SEN.setRewardedAdListener(null);
        busy.countDown();
        waitFor("both answers", () -> heard.size() == 2);
        assertEquals("[onRewardedAdAvailabilityChanged rv9, onRewardedAdAvailabilityChanged rv9]", heard.toString());
    }

    /** user_id of the preload event for pid in the tracking events the server received, null if none yet. */
    private String preloadUserId(String pid) throws Exception {
        // Each /sync_data body is a form whose data_list holds a JSON array of events, sometimes
        // followed by &appid=; the array part is cut out and scanned for the first preload event
        // of pid.
        for (AdServerStandIn.Request r : server.received("/sync_data")) {
            String list = r.body.substring(r.body.indexOf("data_list=") + "data_list=".length());
            if (list.contains("&appid=")) {
                list = list.substring(0, list.indexOf("&appid="));
            }
            JSONArray events = new JSONArray(list);
            for (int i = 0; i < events.length(); i++) {
                JSONObject properties = events.getJSONObject(i).getJSONObject("properties");
                if ("preload".equals(events.getJSONObject(i).optString("#event_name")) && pid.equals(properties.optString("pid"))) {
                    return properties.optString("user_id");
                }
            }
        }
        return null;
    }
}
