/*
 * Supports offer tests by recording every availability callback the game would receive, and by
 * reading back what the SDK cached in its resources table and on disk. start registers one dynamic
 * proxy per listener interface, each adding to the shared heard list. Only then does it start the
 * SDK, so no early callback is missed. A test builds the expected file with cached; assertCached
 * then polls rows until the matching row, path included, appears, and compares the file's MD5 with
 * the server's. offers and offer build the getoffer replies the server returns.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.fennora.sdk.JobTestCase;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.websdk.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of the offer tests: hears the availability callbacks, reads the resource cache table and the cache folders. */
public abstract class OffersTestCase extends JobTestCase {
    /** One "<placement> <available> <error code or ->" per availability callback the game heard. */
    protected final List<String> heard = new CopyOnWriteArrayList<>();

    /** Listens as the game does to the three ad types, then starts the SDK behind the key check. */
    protected void start() {
        // All three listeners are set before the SDK starts, so availability changes sent during
        // start-up are heard too.
        SEN.setRewardedAdListener(listener(RewardedAdListener.class));
        SEN.setAdWallListener(listener(AdWallListener.class));
        SEN.setPlayIconOfferListener(listener(PlayIconAdListener.class));
        startBehindKeyCheck();
    }

    /**
     * One handler serves any listener interface: it records only callbacks whose names end in
     * AvailabilityChanged, gives Object methods identity behaviour, and does nothing for the rest.
     */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().endsWith("AvailabilityChanged")) {
                // The third argument is the error, null when there is none, and it is then written
                // as "-". So a placement that turns available reads e.g. "rv1 true -".
                SENError error = (SENError) args[2];
                heard.add(args[0] + " " + args[1] + " " + (error == null ? "-" : String.valueOf(error.getErrorCode())));
            }
            // Object methods reach the handler as well. Identity equals and identityHashCode keep
            // the proxy usable in sets and maps, and toString gives the interface's simple name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Callbacks that return boolean answer true; every other callback returns null, which
            // suits the void ones.
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        }));
    }

    /** The resource cache table, one "creativeid:offerType:status_available:cache_path" a row. */
    protected List<String> rows() {
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the cursor after the rows are read, also when a read throws.
        try (Cursor c = DataBaseStorage.getInstance(activity).getReadableDatabase()
                .rawQuery("select creativeid, offerType, status_available, cache_path from resources", null)) {
            while (c.moveToNext()) {
                // Columns are read by position in the select order. A row with creative id "7",
                // offer type 2 and status 1 reads "7:2:1:" followed by its cache path.
                rows.add(c.getString(0) + ":" + c.getInt(1) + ":" + c.getInt(2) + ":" + c.getString(3));
            }
        }
        return rows;
    }

    /** A file in a cache folder of the SDK, e.g. ("localVideo", "101_2001_1/video.mp4"). */
    protected File cached(String folder, String name) {
        // The folder path and the name are joined with "/", so name may hold subfolders, as in the
        // example.
        return new File(StorageUtils.getFilesPath(activity, folder) + "/" + name);
    }

    /** Waits for the row "creativeId:type:status" of that file, then checks the file against the one the server serves. */
    protected void assertCached(String row, File file, String served) throws Exception {
        // The row matches only if cache_path equals file.getPath() character for character, so the
        // expected file must be built the way the SDK builds its path, as cached does.
        waitFor("row " + row, () -> rows().contains(row + ":" + file.getPath()));
        assertTrue(file + " exists", file.isFile());
        // Compares the digest the test server gives for the served resource with the digest of the
        // bytes actually on disk.
        assertEquals(file + " md5", server.md5(served), md5(file));
    }

    protected static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Reads the whole file into memory, which suits the small test resources.
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            // %02x prints each byte as two lowercase hex digits and takes negative bytes as
            // unsigned. So -1 gives "ff", 10 gives "0a", and the result is always 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A getoffer answer holding these offers. */
    protected static String offers(String... offers) {
        // With no offers the data array is empty: "data":[].
        return "{\"state\":\"1\",\"data\":[" + String.join(",", offers) + "]}";
    }

    /** One offer (no end card) whose resource of the given type is at url, with that md5 and size. */
    protected static String offer(int campaignId, String creativeId, int type, String url, String md5, String size) {
        // offerid is campaignId plus 1000, so 101 gives 1101. The same url is used for both
        // resource_offurl and resource_onurl, and md5 and size are passed through as unchecked
        // strings.
        return "{\"campaignid\":" + campaignId + ",\"offerid\":" + (campaignId + 1000) + ",\"pkg_name\":\"com.example.g" + campaignId
                + "\",\"appstore_url\":\"market://details?id=com.example.g" + campaignId + "\",\"currency_amount\":\"10\",\"currency_unit\":\"coins\","
                + "\"if_show_endcard\":0,\"resource_creative\":{\"creativeid\":\"" + creativeId + "\",\"resource_type\":\"" + type
                + "\",\"resource_offurl\":\"" + url + "\",\"resource_offveision\":\"1\",\"resource_offmd5\":\"" + md5
                + "\",\"resource_onurl\":\"" + url + "\",\"resource_filesize\":\"" + size + "\",\"resource_orientation\":\"1\"},"
                + "\"offer_creative\":{\"icon\":\"http://cdn.adnetwork.example/i/101.png\",\"title\":\"G" + campaignId
                + "\",\"clickUrl\":\"http://ad.adnetwork.example/click?cid=" + campaignId + "\",\"session_id\":\"r" + campaignId + "\"}}";
    }
}
