/*
 * Prepares a rewarded ad, a wall and a play icon against a server with no offers and checks that
 * each one reports unavailable with 509.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/** A server without offers leaves the three placements unavailable with the no-fill error (509). */
public class OffersNoFillTest extends OffersTestCase {
    @Test
    public void aServerWithoutOffersGivesAvailabilityFalseWithNoFill() {
        server.reply("/initoffer", "{\"data\":[]}");
        server.reply("/v4/getoffer", offers());
        start();

        SEN.prepareRewardedAd("rv1");
        SEN.prepareWallAds("wall1");
        SEN.preparePlayIconAd("pi1");
        // Each prepare sends its own /v4/getoffer and gives exactly one callback, so three entries
        // in heard mean all three have answered; no record is written to the cache.
        waitFor("three answers", () -> heard.size() == 3);
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("rv1 false 509", "wall1 false 509", "pi1 false 509")));
        assertEquals(3, server.received("/v4/getoffer").size());
        assertFalse(SEN.isRewardedAdAvailable("rv1"));
        assertFalse(SEN.isAdWallAvailable("wall1"));
        assertFalse(SEN.isPlayIconAdAvailable("pi1"));
        assertTrue(rows().isEmpty());
    }
}
