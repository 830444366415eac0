/*
 * Plays rv2 as a landscape game offer and presses close 10 s in, before the reward. The return
 * dialog's buttons must fit the screen, and the countdown must hold while the dialog is open and
 * move again after Continue. A second close followed by Quit must end and close the ad with no
 * reward, a /viewed report with is_bonus false, no /bonus and a closenobonus event.
 */
package com.fennora.websdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennora.sdk.R;
import com.fennora.websdk.activity.IGEWebviewLandActivity;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.view.CountDownView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The web ad's close before the reward, on a landscape phone (the return dialog fits it). */
@Config(qualifiers = "w640dp-h360dp-land")
public class WebAdCloseTest extends IgeTestCase {
    @Test
    public void closingBeforeTheRewardAsksHoldsTheCountdownAndQuitsWithoutReward() throws Exception {
        // rv2's game offer as a landscape one
        String offer = server.dataJson("getoffer-rv2.json").replace("\"resource_orientation\": \"1\"", "\"resource_orientation\": \"0\"");
        // The landscape copy is set before any show, so the getoffer for rv2 gets it instead of
        // the data file.
        server.reply("/v4/getoffer", offer);
        startBehindKeyCheck();
        updateClient();
        WebView game = loadClientPage();
        Intent intent = showIgeOffer();
        // resource_orientation "0" starts the landscape screen, where the portrait tests get
        // IGEWebviewPortraitActivity from "1".
        assertEquals(IGEWebviewLandActivity.class.getName(), intent.getComponent().getClassName());
        WebviewActivity screen = openScreen(IGEWebviewLandActivity.class, intent);
        ((JsBridge) shadowOf(game).getJavascriptInterface("ige")).onConnectSuccess("");
        CountDownView close = screen.findViewById(R.id.ige_topRight);
        play(10);

        close.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        play(1); // a frame lays the dialog out
        for (String text : new String[]{"Continue", "Quit"}) {
            TextView button = (TextView) button(text);
            // A button counts as whole when its height covers both paddings plus one line of text.
            // A dialog squeezed onto the 360 dp tall screen would fail here.
            assertTrue(text + " whole", button.getHeight() >= button.getPaddingTop() + button.getPaddingBottom() + button.getLineHeight());
        }
        // With the dialog open, 30 s more (40 s in all) pass the 30 s reward point. Even so, the
        // count must not move and no reward may come.
        int held = close.getCurrentCostValue();
        play(30);
        assertEquals(held, close.getCurrentCostValue());
        hearsNot("rewarded rv2 10 coins");

        button("Continue").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        play(5);
        // Five seconds after Continue, the count must be above the value held while the dialog was
        // open.
        assertTrue(close.getCurrentCostValue() > held);

        close.performClick();
        // The second close brings the dialog back, and this time Quit is pressed.
        button("Quit").performClick();
        hears("ended rv2");
        hears("closed rv2");
        hearsNot("rewarded rv2 10 coins");
        assertTrue(screen.isFinishing());
        // /viewed and the event are sent on other threads, so both are waited for. /bonus is
        // checked only after /viewed has arrived.
        waitFor("/viewed", () -> !server.received("/viewed").isEmpty());
        assertTrue(server.received("/viewed").get(0).body.contains("\"is_bonus\":false"));
        assertTrue(server.received("/bonus").isEmpty());
        waitFor("the closenobonus event", () -> server.received("/event").stream().anyMatch(r -> r.body.contains("\"closenobonus\"")));
    }
}
