/*
 * Confirms that SEN.init alone contacts nothing and sets nothing. It then checks that the manual
 * key-check step fetches the config once, tells the game listener "success true" and leads to an
 * /initoffer request.
 */
package com.fennora.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.fennora.sdk.sen.AdSdkManager;
import com.fennora.sdk.sen.AdUtils;
import com.fennora.sdk.sen.SEN;

import org.junit.Test;

import java.util.List;

/** SEN.init stops at the app key check; behind it the config arrives and the game hears it. */
public class StartTest extends JobTestCase {
    @Test
    public void initStopsAtTheKeyCheckAndBehindItTheConfigArrivesAndInitOffersArePosted() {
        final List<String> heard = listenToInit();

        SEN.init(activity);
        // startSdk has run (it saves the user agent just before the key check) and the check refused the key
        waitFor("startSdk", () -> !TextUtils.isEmpty(AdUtils.getUserAgent(activity)));
        // Extra time, so any request SEN.init might still send would be counted below.
        settle(500);
        assertEquals("nothing reaches the server from SEN.init", 0, server.requests().size());
        assertFalse(AdSdkManager.getInstance().isConfigReady());
        assertNull(AdSdkManager.getInstance().getAppKey());
        assertTrue(heard.isEmpty());

        initBehindKeyCheck();
        waitFor("onInitSuccess at the game", () -> heard.contains("success true"));
        // The config is fetched exactly once, from a path built from the app's package name.
        assertEquals(1, server.received("/media/developer/android/" + activity.getPackageName() + "/config/v1.1.3.4.json").size());
        waitFor("/initoffer", () -> !server.received("/initoffer").isEmpty());
        // Exact match: one success, and no failure or progress message after it.
        assertEquals("[success true]", heard.toString());
    }
}
