/*
 * Plays rv1 from show to close and checks every stage: the screen chosen, the extras it carries,
 * the player URL, the order of the game's callbacks, the endcard replacing the player, and the
 * bonus and viewed requests. The test calls the player page's bridge methods directly, so each
 * callback follows from one bridge call.
 */
package com.fennora.sdk.sen.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennora.sdk.offer.OfferBean;
import com.fennora.websdk.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** SEN.showRewardedAd opens the video container; the page's bridge calls give the game the whole sequence. */
public class RewardedVideoTest extends RewardedVideoTestCase {
    @Test
    public void showRewardedAdPlaysTheVideoAndTheGameHearsTheWholeSequence() throws Exception {
        startListening();
        prepareRv1();
        // The endcard is cached apart from the video; waiting for its file makes sure it is ready
        // when play ends.
        File endcard = new File(StorageUtils.getFilesPath(activity, "localEndcard") + "/7/data/7.html");
        waitFor("the endcard page", endcard::isFile);

        Intent intent = showRv1();
        assertEquals("portrait offer", VideoContainerPortActivity.class.getName(), intent.getComponent().getClassName());
        OfferBean offer = (OfferBean) intent.getSerializableExtra("offerBean");
        // placementId and the serialized offer carry rv1's campaign 2001 and offer 3001.
        assertEquals("rv1 2001 3001", intent.getStringExtra("placementId") + " " + offer.getCampaignid() + " " + offer.getOfferid());
        VideoContainerPortActivity screen = Robolectric.buildActivity(VideoContainerPortActivity.class, intent).setup().get();
        WebView player = player(screen);
        // The player page gets playMode=2 and the intent's video url, URL-encoded.
        assertTrue(shadowOf(player).getLastLoadedUrl(), shadowOf(player).getLastLoadedUrl()
                .endsWith("?playMode=2&url=" + Uri.encode(intent.getStringExtra("url"))));

        // the player page's part
        VideoJsInterfaceBase page = bridge(screen);
        page.onInit("2");
        page.onStart("");
        // The download action counts as a click and is reported with campaign id 2001.
        page.doDownloadAction();
        // The loop runs 31 times, 0 through 30, because 30 of 30 is what the page sends at the
        // end.
        for (int second = 0; second <= 30; second++) {
            page.onProgress(second, 30); // 30 of 30 is the page's "ended"
        }
        hear("[opened rv1, started rv1, clicked rv1 2001, ended rv1, rewarded rv1 10 coins 2001]");
        ViewGroup root = root(screen);
        // Root child 1 is the endcard: it becomes visible while the player turns invisible.
        waitFor("the endcard in place of the player", () -> root.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, player.getVisibility());

        // The close ring is the last child of the root.
        root.getChildAt(root.getChildCount() - 1).performClick(); // the close ring
        assertTrue(screen.isFinishing());
        waitFor("/viewed", () -> !server.received("/viewed").isEmpty());
        hear("[opened rv1, started rv1, clicked rv1 2001, ended rv1, rewarded rv1 10 coins 2001, closed rv1]");
        assertEquals("rewarded once", 1, server.received("/bonus").size());
        JSONObject bonus = new JSONObject(server.received("/bonus").get(0).body);
        // The bonus request carries the placement, the currency amount and unit, the campaign, the
        // offer and the request id.
        assertEquals("rv1 10 coins 2001 3001 req-2001", bonus.get("placement_id") + " " + bonus.get("currency_amount") + " "
                + bonus.get("currency_unit") + " " + bonus.get("campaignid") + " " + bonus.get("offerid") + " " + bonus.get("reqid"));
        JSONObject viewed = new JSONObject(server.received("/viewed").get(0).body);
        // broadcast_time is 30, the full length, and is_bonus is true.
        assertEquals("rv1 2001 30 true", viewed.get("placement_id") + " " + viewed.get("campaignid") + " "
                + viewed.get("broadcast_time") + " " + viewed.get("is_bonus"));
    }
}
