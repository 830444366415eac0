/*
 * Serves three wall offers that each fail in a different way and checks what the offer manager
 * leaves behind: each available offer's state, the cache records and the files on disk. All
 * replies are set before start(), so the first prepare sees them. states() reads the wall's offers
 * straight from the manager's availableOffers map.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennora.sdk.offer.SmartOffer;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** The rules under the offers' caching: md5 check, unzip, one retry; a failed resource is deleted, recorded and reported. */
public class OfferDownloadFailuresTest extends OffersTestCase {
    @Test
    public void aWrongMd5AZipThatDoesNotUnpackAndAMissingFileAreDroppedRecordedAndReportedFailed() throws Exception {
        server.reply("/initoffer", "{\"data\":[]}");
        String notAZip = "not a zip";
        server.reply("/o/bad.zip", notAZip);
        // MD5 of the served text as 32 lowercase hex digits, with leading zeros kept by %032x, so
        // 2102 passes the md5 check and fails only at unpacking; 2103 declares the same md5, but
        // no reply is set for its path.
        String notAZipMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(notAZip.getBytes(StandardCharsets.UTF_8))));
        server.reply("/v4/getoffer", offers(
                offer(2101, "201", 2, "http://cdn.adnetwork.example/v/101.mp4", "00000000000000000000000000000000", "1"),
                offer(2102, "202", 1, "http://cdn.adnetwork.example/o/bad.zip", notAZipMd5, "1"),
                offer(2103, "203", 2, "http://cdn.adnetwork.example/v/none.mp4", notAZipMd5, "1")));
        start();

        SEN.prepareWallAds("wall1");
        // The wall still becomes available even though all three of its downloads fail.
        waitFor("wall1 available", () -> heard.contains("wall1 true -"));
        waitFor("the three downloads reported", () -> states().equals("[2101 UNZIP_FAIL, 2102 UNZIP_FAIL, 2103 NOT_AVAILABLE]"));
        waitFor("the missing file recorded", () -> rows().toString().contains("203:2:1:"));

        // the wrong md5 and the zip that does not unpack: fetched, deleted, recorded 4
        assertEquals(1, server.received("/o/bad.zip").size());
        assertTrue(rows().contains("201:2:4:" + cached("localVideo", "201_2101_1/video.mp4")));
        assertFalse(cached("localVideo", "201_2101_1/video.mp4").exists());
        assertTrue(rows().contains("202:1:4:" + cached("localZip", "202_2102_1/data.zip")));
        assertFalse(cached("localZip", "202_2102_1/data.zip").exists());
        // the missing file: tried once more, then recorded 1
        assertEquals(2, server.received("/v/none.mp4").size());
        assertTrue(rows().contains("203:2:1:" + cached("localVideo", "203_2103_1/video.mp4")));
        assertFalse(cached("localVideo", "203_2103_1/video.mp4").exists());
    }

    /**
     * Lists each of wall1's available offers as its name and state, in the manager's order.
     */
    private String states() {
        List<String> states = new ArrayList<>();
        for (SmartOffer offer : AdSdkManager.getInstance().offerManager.availableOffers.get("wall1")) {
            states.add(offer.getName() + " " + offer.state);
        }
        return states.toString();
    }
}
