/*
 * Checks when a rewarded video may close and that its end counts only once. A landscape offer
 * without an endcard is played to its last second: back is ignored while it plays, the end closes
 * the screen, and a later progress call adds no second reward. A second screen whose page
 * initialises but never starts tests the timeout. Back is refused before 15 seconds and accepted
 * at 15, with no reward and a viewed report of 0 seconds.
 */
package com.fennora.sdk.sen.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The rules the rewarded video rests on: closing is locked until the end (or a page that never starts); the end comes once. */
public class RewardedVideoEndTest extends RewardedVideoTestCase {
    @Test
    public void closingWaitsForTheEndWhichRewardsOnceAndWithoutEndcardCloses() throws Exception {
        // rv1's offer as a landscape video that shows no endcard
        String offer = server.dataJson("getoffer-rv1.json")
                .replace("\"resource_orientation\": \"1\"", "\"resource_orientation\": \"0\"").replace("\"if_show_endcard\": 1", "\"if_show_endcard\": 0");
        server.reply("/v4/getoffer", offer);
        startListening();
        prepareRv1();
        Intent intent = showRv1();
        assertEquals("landscape offer", VideoContainerLandActivity.class.getName(), intent.getComponent().getClassName());

        VideoContainerLandActivity screen = Robolectric.buildActivity(VideoContainerLandActivity.class, intent).setup().get();
        VideoJsInterfaceBase page = bridge(screen);
        page.onInit("2");
        page.onStart("");
        // A total length of 0 must not count as the end.
        page.onProgress(0, 0); // a page that does not know the length yet
        for (int second = 0; second < 9; second++) {
            page.onProgress(second, 10);
        }
        // 30 seconds is past the 15 second start timeout, yet back stays locked because onStart
        // was called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // past the no-start timeout, but the video has started
        screen.onBackPressed();
        assertFalse("no closing while the video plays", screen.isFinishing());
        hear("[opened rv1, started rv1]");

        // With a total of 10, second 9 is the last one, so the end fires here rather than at 10 of
        // 10.
        page.onProgress(9, 10); // the last second: the end
        assertTrue("no endcard: the end closes", screen.isFinishing());
        // Progress after the end must not reward again; a single /bonus request and a single
        // rewarded line show it.
        page.onProgress(10, 10);
        waitFor("/viewed", () -> !server.received("/viewed").isEmpty());
        hear("[opened rv1, started rv1, ended rv1, rewarded rv1 10 coins 2001, closed rv1]");
        JSONObject viewed = new JSONObject(server.received("/viewed").get(0).body);
        // broadcast_time holds the second at which the end fired, 9, and the reward was granted.
        assertEquals("9 true", viewed.get("broadcast_time") + " " + viewed.get("is_bonus"));
        assertEquals(1, server.received("/bonus").size());

        // a page that never starts: after the config's timeout (timeout_len 15) the user may leave, unrewarded
        heard.clear();
        // A fresh screen with the same intent; heard was cleared, so only this screen's callbacks
        // count.
        VideoContainerLandActivity stuck = Robolectric.buildActivity(VideoContainerLandActivity.class, intent).setup().get();
        bridge(stuck).onInit("2");
        // 14 seconds is one short of timeout_len 15, so back is still refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        stuck.onBackPressed();
        assertFalse(stuck.isFinishing());
        // One more second reaches 15, and the same back press now finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        stuck.onBackPressed();
        assertTrue(stuck.isFinishing());
        waitFor("the second /viewed", () -> server.received("/viewed").size() == 2);
        hear("[opened rv1, closed rv1]");
        viewed = new JSONObject(server.received("/viewed").get(1).body);
        // Never started and unrewarded: 0 seconds and is_bonus false.
        assertEquals("0 false", viewed.get("broadcast_time") + " " + viewed.get("is_bonus"));
    }
}
