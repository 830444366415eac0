package com.fennora.websdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.websdk.activity.IGEWebviewPortraitActivity;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.view.CountDownView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WebAdCloseTest extends IgeTestCase {
    @Test
    public void closingBeforeTheRewardAsksHoldsTheCountdownAndQuitsWithoutReward() {
        startBehindKeyCheck();
        updateClient();
        WebView game = loadClientPage();
        WebviewActivity screen = openScreen(IGEWebviewPortraitActivity.class, showIgeOffer());
        ((JsBridge) shadowOf(game).getJavascriptInterface("ige")).onConnectSuccess("");
        CountDownView close = screen.findViewById(R.id.ige_topRight);
        play(10);

        close.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        int held = close.getCurrentCostValue();
        play(30);
        assertEquals(held, close.getCurrentCostValue());
        hearsNot("rewarded rv2 10 coins");

        button("Continue").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        play(5);
        assertTrue(close.getCurrentCostValue() > held);

        close.performClick();
        button("Quit").performClick();
        hears("closed rv2");
        hearsNot("rewarded rv2 10 coins");
        assertTrue(screen.isFinishing());
        waitFor("/viewed", () -> !server.received("/viewed").isEmpty());
        assertTrue(server.received("/viewed").get(0).body.contains("\"is_bonus\":false"));
        assertTrue(server.received("/bonus").isEmpty());
        waitFor("the closenobonus event", () -> server.received("/event").stream().anyMatch(r -> r.body.contains("\"closenobonus\"")));
    }
}
