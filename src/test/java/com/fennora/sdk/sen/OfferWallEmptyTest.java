/*
 * Prepares wall1 against an empty offer list, then calls showAdWall and checks that its only
 * callback is the show failure and that no activity starts.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.fennora.sdk.model.SENError;

import org.junit.Test;

/** A wall the server gives no offers for is not available and fails to show, with no screen. */
public class OfferWallEmptyTest extends WallTestCase {
    @Test
    public void anEmptyWallFailsToShow() {
        server.reply("/v4/getoffer", "{\"state\":\"1\",\"data\":[]}");
        startAndPrepare();
        SEN.prepareWallAds("wall1");
        waitFor("the answer", () -> !server.received("/v4/getoffer").isEmpty());
        // The settle lets the empty answer be handled after the request is seen, and heard is
        // cleared so that only show's callback is compared.
        settle(500);
        assertFalse(SEN.isAdWallAvailable("wall1"));
        heard.clear();

        SEN.showAdWall("wall1");
        settle(200);
        assertEquals("[show failed wall1 " + SENError.ERROR_RESOURE_NO_AVAILABLE + "]", heard.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
