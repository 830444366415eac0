/*
 * Drives three prepares through the shared offer server so that the cached offers' sizes cross the
 * cache limit, then checks which record and folder survive. Each /v4/getoffer reply is set just
 * before the prepare that uses it, so every prepare caches exactly one offer, and rowKeys() shows
 * which records the cache keeps.
 */
package com.fennora.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fennora.sdk.sen.OffersTestCase;
import com.fennora.sdk.sen.SEN;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cache's size rule as OfferManager's caching meets it: once the sizes of the cached
 * offers pass store_config reward + control_limit (30 + 0 here), the oldest row not among the
 * offers the wall last received goes, with its folder.
 */
public class ResourceEvictionTest extends OffersTestCase {
    @Test
    public void overTheSizeLimitTheOldestResourceNotOnTheWallIsDeletedWithItsFolder() throws Exception {
        server.reply("/initoffer", "{\"data\":[]}");
        start();

        // wall1's offer has size "1" and is the one offer the wall last received, so it stays
        // through the eviction below.
        server.reply("/v4/getoffer", offers(offer(2201, "211", 2, "http://cdn.adnetwork.example/v/101.mp4", server.md5("/v/101.mp4"), "1")));
        SEN.prepareWallAds("wall1");
        assertCached("211:2:0", cached("localVideo", "211_2201_1/video.mp4"), "/v/101.mp4");

        server.reply("/v4/getoffer", offers(offer(2202, "212", 2, "http://cdn.adnetwork.example/v/102.mp4", server.md5("/v/102.mp4"), "20")));
        SEN.prepareRewardedAd("rv1");
        assertCached("212:2:0", cached("localVideo", "212_2202_1/video.mp4"), "/v/102.mp4");
        assertEquals("21 of 30: nothing goes", "[211:2:0, 212:2:0]", rowKeys());

        // A third size-20 offer brings the total to 1 + 20 + 20 = 41, over 30; 211 is on the wall,
        // so 212, the oldest row off it, is the one removed.
        server.reply("/v4/getoffer", offers(offer(2203, "213", 2, "http://cdn.adnetwork.example/v/104.mp4", server.md5("/v/104.mp4"), "20")));
        SEN.prepareRewardedAd("rv2");
        // Polled rather than asserted at once, so the eviction has time to finish after
        // prepareRewardedAd returns.
        waitFor("41 of 30: the oldest row off the wall goes", () -> rowKeys().equals("[211:2:0, 213:2:0]"));
        // The whole 212_2202_1 folder is gone, not just its video, while both survivors still hold
        // the bytes the server sent.
        assertFalse(cached("localVideo", "212_2202_1").exists());
        assertEquals(server.md5("/v/101.mp4"), md5(cached("localVideo", "211_2201_1/video.mp4")));
        assertEquals(server.md5("/v/104.mp4"), md5(cached("localVideo", "213_2203_1/video.mp4")));
    }

    /**
     * Cuts each record at the first ":/", where the cached file's absolute path begins, so
     * "211:2:0:/.../video.mp4" gives "211:2:0"; sorting makes the result independent of record
     * order.
     */
    private String rowKeys() {
        List<String> keys = new ArrayList<>();
        for (String row : rows()) {
            keys.add(row.substring(0, row.indexOf(":/")));
        }
        Collections.sort(keys);
        return keys.toString();
    }
}
