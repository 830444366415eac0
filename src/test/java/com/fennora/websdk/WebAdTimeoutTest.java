/*
 * Shows rv2 but never connects the game. Past timeout_len, the SDK must ask the page for its data
 * and save Impression 1. The page's reason report then opens a dialog, whose Close closes the ad
 * and sends /v2/interrupt with reason 1 and the page's text.
 */
package com.fennora.websdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fennora.websdk.activity.IGEWebviewPortraitActivity;
import com.fennora.websdk.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WebAdTimeoutTest extends IgeTestCase {
    @Test
    public void aGameNotConnectingInTimeoutLenEndsInTheOopsDialogAndAnInterruptReport() {
        startBehindKeyCheck();
        updateClient();
        WebView game = loadClientPage();
        WebviewActivity screen = openScreen(IGEWebviewPortraitActivity.class, showIgeOffer());
        JsBridge bridge = (JsBridge) shadowOf(game).getJavascriptInterface("ige");

        // After 14 s the clock is still inside the 15 s limit. Two more seconds take it to 16 s,
        // where the page's data must be asked for.
        play(14); // timeout_len 15
        assertFalse(shadowOf(game).getLastLoadedUrl().contains("getIgeData"));
        play(2);
        assertEquals("javascript:dalveFen.getIgeData()", shadowOf(game).getLastLoadedUrl());
        assertEquals(1, PrefsHelper.getInt(screen, "Impression", -1));
        bridge.reportIgeData("{\"reason\":\"no free game\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        button("Close").performClick();
        hears("closed rv2");
        assertTrue(screen.isFinishing());
        waitFor("/v2/interrupt", () -> !server.received("/v2/interrupt").isEmpty());
        String interrupt = server.received("/v2/interrupt").get(0).body;
        // The reason text arrives form-encoded, with spaces as "+", so it is matched as
        // no+free+game.
        assertTrue(interrupt.contains("\"reason\":\"1\"") && interrupt.contains("no+free+game"));
    }
}
