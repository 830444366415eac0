package com.fennora.sdk;

import static org.junit.Assert.assertTrue;

import com.fennora.sdk.sen.AdSdkManager;

import org.junit.Test;

public class StartTest extends JobTestCase {
    @Test
    public void configArrivesBehindTheKeyCheckAndInitOffersArePosted() {
        startBehindKeyCheck();
        waitFor("/initoffer", () -> !server.received("/initoffer").isEmpty());
        assertTrue(AdSdkManager.getInstance().isConfigReady());
    }
}
