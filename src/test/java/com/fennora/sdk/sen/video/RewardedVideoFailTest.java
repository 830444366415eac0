/*
 * Covers the rewarded video's two failure routes. A show asked for before preparing is refused
 * with the no-resource code and starts no screen. A page error during play closes the screen with
 * no reward and no viewed report.
 */
package com.fennora.sdk.sen.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.SEN;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rewarded video's failure paths: an unavailable placement is not shown; a page that fails closes without reward or viewed report. */
public class RewardedVideoFailTest extends RewardedVideoTestCase {
    @Test
    public void anUnavailablePlacementFailsToShowAndAFailingPageClosesUnrewarded() throws Exception {
        startListening();
        SEN.showRewardedAd("rv1"); // not prepared
        hear("[show failed rv1 " + SENError.ERROR_RESOURE_NO_AVAILABLE + "]");
        // Null here means the SDK started no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        prepareRv1();
        VideoContainerPortActivity screen = Robolectric.buildActivity(VideoContainerPortActivity.class, showRv1()).setup().get();
        VideoJsInterfaceBase page = bridge(screen);
        page.onInit("2");
        page.onStart("");
        for (int second = 0; second < 5; second++) {
            page.onProgress(second, 30);
        }
        // The error comes after 5 of 30 seconds; the screen finishes at once, with no ended or
        // rewarded callback.
        page.onError();
        assertTrue(screen.isFinishing());
        hear("[opened rv1, started rv1, closed rv1]");
        // Gives any delayed report time to be sent before checking that none was.
        settle(1500);
        assertEquals("no bonus, no viewed report", "0 0", server.received("/bonus").size() + " " + server.received("/viewed").size());
    }
}
