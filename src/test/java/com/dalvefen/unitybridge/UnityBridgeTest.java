/*
 * Drives the Unity bridge through init and two rewarded prepares, then checks that each expected
 * callback arrived exactly once with the right payload. It reads the messages recorded by
 * UnityPlayer, and every recorded message must target the same object and method. The third
 * element of each message is a JSON envelope whose data field is itself a JSON string.
 */
package com.dalvefen.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennora.sdk.JobTestCase;
import com.fennora.sdk.model.SENError;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The SDK's callbacks reach Unity, each once, as UnitySendMessage(object, method, {functionName, data}). */
public class UnityBridgeTest extends JobTestCase {
    @Test
    public void sdkCallbacksReachUnityOnceEach() throws Exception {
        UnityBridge bridge = new UnityBridge();
        bridge.initSEN(activity);
        // Lets the bridge's own init work run before the test does what the refused key check
        // would do.
        settle(300);
        initBehindKeyCheck();
        waitFor("onInitSuccess at Unity", () -> !data("onInitSuccess").isEmpty());

        bridge.prepareRewardedOffer("rv1");
        bridge.prepareRewardedOffer("no-such-pid");
        waitFor("rv1 available", () -> !availability("rv1").isEmpty());
        waitFor("no-such-pid unavailable", () -> !availability("no-such-pid").isEmpty());
        // Extra time after the first messages arrive, so any duplicate would be present before the
        // exact counts below are taken.
        settle(1000);

        assertEquals(1, data("onInitSuccess").size());
        assertTrue(data("onInitSuccess").get(0).getBoolean("revived"));
        // the bridge's own SenLogger.e calls come back to Unity through the LogListener it registered
        assertEquals(2, data("onErrorCallback").size());
        assertEquals("UnityBridge", data("onErrorCallback").get(0).getString("tag"));

        assertEquals(1, availability("rv1").size());
        assertTrue(availability("rv1").get(0).getBoolean("isAvailable"));
        assertEquals(1, availability("no-such-pid").size());
        JSONObject lacking = availability("no-such-pid").get(0);
        assertFalse(lacking.getBoolean("isAvailable"));
        // The unknown placement comes back as an error object carrying the invalid-placement code,
        // not just a false flag.
        assertEquals(SENError.ERROR_INVALID_PLACEMENT, lacking.getJSONObject("senError").getInt("mErrorCode"));
        assertTrue(bridge.isRewardedAdAvailable("rv1"));
    }

    /** The data of every message for functionName, checking each was sent to the prefab's receiver. */
    private static List<JSONObject> data(String functionName) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        // Reads the shared message list under the UnityPlayer class lock while SDK threads may
        // still be adding to it.
        synchronized (UnityPlayer.class) {
            for (String[] m : UnityPlayer.messages) {
                assertEquals("DalveFenEventPrefab", m[0]);
                assertEquals("UnityReceiver", m[1]);
                JSONObject message = new JSONObject(m[2]);
                if (functionName.equals(message.getString("functionName"))) {
                    list.add(new JSONObject(message.getString("data")));
                }
            }
        }
        return list;
    }

    private static List<JSONObject> availability(String placementId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : data("onRewardedAdAvailabilityChanged")) {
            // optString yields an empty string for a message without placementId, so such a
            // message never matches a real id.
            if (placementId.equals(d.optString("placementId"))) {
                list.add(d);
            }
        }
        return list;
    }
}
