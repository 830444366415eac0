/*
 * Runs the full path of a rewarded game ad. The client update succeeds and unpacks index.html, and
 * the shared WebView stays on the local page. rv2's portrait screen takes that WebView,
 * initCallback starts the game and onConnectSuccess opens and starts the ad. 32 s of play give the
 * reward and a /bonus for campaign 2005, and the trial's end shows the end card, whose download
 * counts as a click. The close then finishes the screen, and /viewed reports a bonus.
 */
package com.fennora.websdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.EndCardBridge;
import com.fennora.websdk.activity.IGEWebviewPortraitActivity;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.utils.StorageUtils;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/** The H5 client update, then an IGE ad played through the "ige" bridge to its close. */
public class WebAdTest extends IgeTestCase {
    @Test
    public void clientUpdateThenIgeAdPlaysRewardsShowsEndCardAndCloses() throws Exception {
        startBehindKeyCheck();
        updateClient();
        // There is exactly one entry, because the rewarded listener is set only later, in
        // showIgeOffer.
        assertEquals(Collections.singletonList("success"), heard);
        assertTrue(new File(StorageUtils.getFilesPath(activity, "h5"), "index.html").isFile());
        assertTrue(WebSdkManager.isReady());
        WebView game = loadClientPage();
        // the client page's bridge goes with no outside page
        shadowOf(game).getWebViewClient().shouldOverrideUrlLoading(game, "http://outside.example/");
        // An outside URL is offered to the client, and the last load must still be the local file.
        assertTrue(shadowOf(game).getLastLoadedUrl().startsWith("file:"));

        Intent intent = showIgeOffer();
        // Nothing orders the template's download with the show's return, so the test waits for the
        // file before the screen reads it.
        waitFor("the end card template", () -> new File(StorageUtils.getFilesPath(activity, "localEndcard"), "7/data/7.html").isFile());
        assertEquals(IGEWebviewPortraitActivity.class.getName(), intent.getComponent().getClassName()); // resource_orientation "1"
        WebviewActivity screen = openScreen(IGEWebviewPortraitActivity.class, intent);
        // The screen must put the very WebView that loadClientPage prepared into ll_addView, not a
        // new one.
        assertSame(game, ((ViewGroup) screen.findViewById(R.id.ll_addView)).getChildAt(0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mask).getVisibility());

        JsBridge bridge = (JsBridge) shadowOf(game).getJavascriptInterface("ige");
        bridge.initCallback("{}");
        // initCallback makes the SDK call the page's start function, which shows up as the last
        // loaded javascript: URL.
        assertTrue(shadowOf(game).getLastLoadedUrl().startsWith("javascript:dalveFen.start("));
        bridge.onConnectSuccess("");
        hears("opened rv2");
        hears("started rv2");
        assertEquals(View.GONE, screen.findViewById(R.id.mask).getVisibility());
        // the loading bar is full, so its timer has ended: it takes no further task
        settle(200);
        Field progressTimer = WebviewActivity.class.getDeclaredField("progressTimer");
        progressTimer.setAccessible(true);
        // schedule on a cancelled java.util.Timer throws IllegalStateException, so this proves the
        // progress timer was cancelled. The 60 s delay means the task never runs during the test
        // if the timer was still live.
        assertThrows(IllegalStateException.class, () -> ((Timer) progressTimer.get(screen)).schedule(new TimerTask() {
            public void run() { }
        }, 60000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ige_topCenter).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_info).getVisibility());
        WebView endCard = screen.findViewById(R.id.wv_endcard);
        assertTrue(shadowOf(endCard).getLastLoadedUrl().endsWith("/localEndcard/7/data/7.html"));

        // resource_playback_time 30 s to the reward; the game panel turns into the trial's seconds then
        bridge.progress(0.1f);
        // After progress(0.1f), 29 s keeps the clock just short of the 30 s reward point. The
        // play(3) below brings it to 32 s, past that point.
        play(29);
        // By 29 s the 15 s timer is long due. WebAdTimeoutTest reads 1 here when nothing connects.
        assertEquals(0, PrefsHelper.getInt(screen, "Impression", -1)); // the connect stopped the no-ad timer (15 s)
        assertEquals(View.INVISIBLE, endCard.getVisibility());
        hearsNot("rewarded rv2 10 coins");
        play(3);
        hears("rewarded rv2 10 coins");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_count).getVisibility());
        waitFor("/bonus", () -> !server.received("/bonus").isEmpty());
        assertTrue(server.received("/bonus").get(0).body.contains("\"campaignid\":\"2005\""));

        bridge.trailEnd("");
        hears("ended rv2");
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ige_topCenter).getVisibility());
        assertEquals(View.VISIBLE, endCard.getVisibility());
        // The end card's load is finished by hand. Its client must then load a
        // javascript:init(...) call that carries the offer's data, with "Cloud Game" in it.
        shadowOf(endCard).getWebViewClient().onPageFinished(endCard, shadowOf(endCard).getLastLoadedUrl());
        assertTrue(shadowOf(endCard).getLastLoadedUrl().startsWith("javascript:init("));
        assertTrue(shadowOf(endCard).getLastLoadedUrl().contains("Cloud Game"));
        ((EndCardBridge) shadowOf(endCard).getJavascriptInterface("EndcardJsInterface")).download();
        // A download through EndcardJsInterface must count as an ad click.
        hears("clicked rv2");

        // The close button appears only after a delay, so waitPlaying moves the clock 20 ms per
        // poll until the button is visible.
        waitPlaying("the close button", () -> screen.findViewById(R.id.ige_topRight).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.ige_topRight).performClick();
        hears("closed rv2");
        assertTrue(screen.isFinishing());
        waitFor("/viewed", () -> !server.received("/viewed").isEmpty());
        // is_bonus is true here because the reward came first. It is false in the early-close and
        // trial-end tests.
        assertTrue(server.received("/viewed").get(0).body.contains("\"is_bonus\":true"));
    }
}
