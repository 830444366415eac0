/*
 * Walks one play icon through its life on a screen where design and pixels match 1:1. The icon
 * page is first loaded from a file URL and then handed the cached video through a javascript:init
 * call. The page's onVideoAutoPlay makes pi1 available. The show, pause, resume, tap and hide
 * steps each check both what the SDK did to the views or page and what the game heard.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The play icon is prepared, becomes available when its page plays, shows in the game's layout (1:1 here: a 1080x1920
 * design on a 1080x1920 screen), pauses and plays with the game, opens the store on a tap, hides.
 */
public class PlayIconTest extends PlayIconTestCase {
    @Test
    public void aPreparedIconShowsInTheGameLayoutOpensTheStoreOnATapAndHides() throws Exception {
        startListening();
        WebView page = preparePi1();
        // The icon page is loaded from local storage, not from the network.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("file://"));
        pageLoads(page);
        String init = shadowOf(page).getLastLoadedUrl();
        assertTrue("the page is given the cached icon video: " + init, init.startsWith("javascript:init(") && init.contains("localPlayIconVideo")
                && init.contains("104_2004_1") && init.contains("video.mp4"));
        // Cleared so that the first web view loaded after onVideoAutoPlay is the off-screen
        // resolver, read below as loading.get(0).
        ShadowLoadingWebView.loading.clear();
        pageCalls(page, "onVideoAutoPlay");
        waitFor("pi1 available", () -> heard.contains("available pi1 true"));
        assertTrue(SEN.isPlayIconAdAvailable("pi1"));
        // the store URL is resolved ahead in an off-screen web view, which fails to load the signed click URL
        WebView resolver = ShadowLoadingWebView.loading.get(0);
        // Reports a load error for the resolver's last URL, so the store intent checked after the
        // tap follows a click whose resolution failed.
        shadowOf(resolver).getWebViewClient().onReceivedError(resolver, -12, "bad url", shadowOf(resolver).getLastLoadedUrl());

        // Cleared so that the final heard list holds only what follows the show.
        heard.clear();
        SEN.showPlayIconAd(activity, "pi1", gameLayout(), 216, 192, 108, 384, 20, 1080, 1920);
        // a frame as wide as the icon's diagonal (288) plus 25 px each side, placed so that the diagonal square centres on the
        // design spot; the icon (and its background) in its middle
        assertEquals("frame 338x338 at 72,336; background 216x192 at 61,73; icon 216x192 at 61,73 rotated 20, shown", placed("pi1"));
        waitFor("displayed", () -> heard.contains("displayed pi1"));
        // Once shown, the icon no longer counts as available.
        assertFalse(SEN.isPlayIconAdAvailable("pi1"));

        SEN.onPause(activity);
        // The game's pause and resume reach the page as javascript calls.
        assertEquals("javascript:videoPause()", shadowOf(page).getLastLoadedUrl());
        SEN.onResume(activity);
        assertEquals("javascript:videoPlay()", shadowOf(page).getLastLoadedUrl());

        pageCalls(page, "onClickPlay");
        // The tap starts the store on the offer's market URL, with the store package set on the
        // intent.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game2004 com.android.vending", store.getDataString() + " " + store.getPackage());
        waitFor("clicked", () -> heard.contains("clicked pi1 2004"));

        SEN.hidePlayIconAd("pi1", activity, gameLayout());
        assertNull(placed("pi1"));
        waitFor("hided", () -> heard.contains("hided pi1"));
        // Availability turns false twice, once after display and once after the click, and the
        // order of all five callbacks is fixed.
        assertEquals("[displayed pi1, available pi1 false, clicked pi1 2004, available pi1 false, hided pi1]",
                heard.toString());
    }
}
