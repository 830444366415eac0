/*
 * Ends the game trial 10 s into rv2, before the 30 s reward point. The end card must show and the
 * top panel must hide, and no reward may come even 40 s later. The close button must close the ad
 * without a dialog, and /viewed must report no bonus and a broadcast time of at most 10 s.
 */
package com.fennora.websdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.websdk.activity.IGEWebviewPortraitActivity;
import com.fennora.websdk.activity.WebviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WebAdInterruptTest extends IgeTestCase {
    @Test
    public void aTrialEndingBeforeTheRewardShowsTheEndCardGivesNoRewardAndClosesWithoutAsking() throws Exception {
        startBehindKeyCheck();
        updateClient();
        WebView game = loadClientPage();
        WebviewActivity screen = openScreen(IGEWebviewPortraitActivity.class, showIgeOffer());
        JsBridge bridge = (JsBridge) shadowOf(game).getJavascriptInterface("ige");
        bridge.onConnectSuccess("");
        play(10);

        bridge.trailEnd("");
        hears("ended rv2");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wv_endcard).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ige_topCenter).getVisibility());
        // Forty more seconds take the clock to 50 s, well past the 30 s point, so only the trial's
        // end keeps the reward from coming.
        play(40);
        hearsNot("rewarded rv2 10 coins");

        screen.findViewById(R.id.ige_topRight).performClick();
        // No dialog was shown at any point in this test, so null means the close asked nothing.
        assertNull(ShadowDialog.getLatestDialog());
        hears("closed rv2");
        assertTrue(screen.isFinishing());
        waitFor("/viewed", () -> !server.received("/viewed").isEmpty());
        JSONObject viewed = new JSONObject(server.received("/viewed").get(0).body);
        assertFalse(viewed.getBoolean("is_bonus"));
        // Only the 10 s before the trial's end count as broadcast time, not the 40 s after it.
        assertTrue(viewed.getInt("broadcast_time") <= 10);
        assertTrue(server.received("/bonus").isEmpty());
    }
}
