/*
 * Walks one wall1 session from start to finish: the list and title, the /rendered report, a tap
 * that starts the video ad, the player's progress callbacks driven through its JavaScript bridge,
 * the credit on return, the store path on a second tap, and the close button. Robolectric builds
 * the video activity from the captured intent. The store opens once the test fails the resolver
 * web view's load by hand.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennora.sdk.R;
import com.fennora.sdk.offer.OfferBean;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.video.VideoJsInterfaceBase;
import com.fennora.websdk.PrefsHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * SEN.showAdWall opens the wall with the theme's title and a row per offer; a row shows its ad, the coins it earns
 * are credited, the played offer then opens its store, and the close button ends the wall.
 */
@Config(shadows = ShadowLoadingWebView.class)
public class OfferWallTest extends WallTestCase {
    @Test
    public void showAdWallListsTheOffersShowsTheirAdsCreditsTheCoinsOpensTheStoreAndCloses() throws Exception {
        startAndPrepare("wall1");
        ActivityController<OfferWallPortActivity> controller = show("wall1");
        OfferWallActivity wall = controller.get();
        RecyclerView list = list(wall);
        assertEquals("Earn coins", ((TextView) wall.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("[Example Game 10, Puzzle Quest 20, Tap Tower 30]", rows(list).toString());
        waitFor("/rendered", () -> !server.received("/rendered").isEmpty());
        // The /rendered body is JSON whose is_shown is true once the list has been shown.
        assertTrue(new JSONObject(server.received("/rendered").get(0).body).getBoolean("is_shown"));

        // a tap on the first row shows its ad, which the video page plays to the end
        tap(list.getChildAt(0), R.id.viewClickCenterArea);
        Intent ad = shadowOf(wall).getNextStartedActivity();
        assertEquals(VideoContainerPortActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("2001", ((OfferBean) ad.getSerializableExtra("offerBean")).getCampaignid());
        VideoContainerPortActivity video = Robolectric.buildActivity(VideoContainerPortActivity.class, ad).setup().get();
        // The player web view is the first child of the first child of the content view.
        WebView player = (WebView) ((ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        VideoJsInterfaceBase page = (VideoJsInterfaceBase) shadowOf(player).getJavascriptInterface("VideoJsInterface");
        // After onStart and progress 29 of 30, the return to the wall credits 2001's 10 coins.
        page.onStart("");
        page.onProgress(29, 30);
        comeBack(controller);
        assertEquals("10", PrefsHelper.getString(wall, "CurrencyAmount", "0"));

        // the played offer now opens its store: the click URL is resolved in an off-screen web view, which fails to load it
        ShadowLoadingWebView.loading.clear();
        tap(list.getChildAt(0), R.id.viewClickCenterArea);
        assertNull("no second ad", shadowOf(wall).getNextStartedActivity());
        WebView resolver = ShadowLoadingWebView.loading.get(0);
        String url = shadowOf(resolver).getLastLoadedUrl();
        // -12 is WebViewClient.ERROR_BAD_URL; after the failed load the host activity opens the
        // market address aimed at the Play Store package.
        shadowOf(resolver).getWebViewClient().onReceivedError(resolver, -12, "bad url", url);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game2001 com.android.vending", store.getDataString() + " " + store.getPackage());

        View close = wall.findViewById(R.id.iv_close);
        // Polled, since the close button is not visible at once.
        waitFor("the close button", () -> close.getVisibility() == View.VISIBLE);
        heard.clear();
        close.performClick();
        assertEquals("[available wall1 false, closed wall1]", heard.toString());
        assertTrue(wall.isFinishing());
        assertFalse(SEN.isAdWallAvailable("wall1"));
        // The appwallevent report is awaited first, and by then both clicks have been sent: event
        // 2 for the ad tap and 9 for the store tap.
        waitFor("the wall's events", () -> !wallEvents("appwallevent").isEmpty());
        assertEquals(Arrays.asList("appwallclick 2 2001 1 2", "appwallclick 9 2001 1 2"), wallEvents("appwallclick"));
    }
}
