/*
 * Shows a style-5 wall whose first item is a header holding a pager, taps rows and header pages,
 * and checks which activity each tap starts and which click events reach the server. Each tap is
 * checked with getNextStartedActivity right after it, since that call consumes the started intent.
 * The store path goes through a web view that ShadowLoadingWebView records, and the test fires its
 * error callback itself.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.sdk.offer.OfferBean;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.view.PagerRecyclerView;
import com.fennora.websdk.WebSdkManager;
import com.fennora.websdk.activity.IGEWebviewPortraitActivity;
import com.fennora.websdk.callback.SdkCallback;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The click rule of the wall, on the video header style "5" (which shows the header): a tap on any part of a row or on the
 * header's page shows the ad of the offer under it (the header takes the first place, so the rows sit one lower), a played
 * offer goes to its store instead, and each tap is reported with its offer and place. A theme colour the lists can't read
 * leaves them their own, and a store that is a web page opens as one.
 */
@Config(shadows = ShadowLoadingWebView.class)
public class OfferWallClickTest extends WallTestCase {
    @Test
    public void aTapShowsTheAdOfTheOfferUnderItAndAPlayedOfferOpensItsStore() throws Exception {
        // a theme colour parseColor does not read (both lists keep their own), an offer whose store is a web page
        server.reply("/wallcreative", server.dataJson("wallcreative.json").replace("\"#666666\"", "\"#666\""));
        server.reply("/v4/getoffer", server.dataJson("getoffer-wall5.json").replace("market://details?id=com.example.game2001", "http://www.example.com/game2001"));
        startAndPrepare("wall5");
        // what the key check's passing branch also starts: the page kit the header's game offer plays in
        WebSdkManager.init(activity, null, new SdkCallback() {
            public void onSuccess() { }
            public void onFail() { }
        });
        waitFor("the page kit", WebSdkManager::isReady);
        ActivityController<OfferWallPortActivity> controller = show("wall5");
        OfferWallActivity wall = controller.get();
        RecyclerView list = list(wall);
        // The header takes position 0, so the first offer, Example Game 10, sits at position 1.
        assertEquals("[header, Example Game 10]", rows(list).subList(0, 2).toString());
        PagerRecyclerView pager = list.getChildAt(0).findViewById(R.id.pagerecyclerView);
        View page = pager.getLayoutManager().findViewByPosition(pager.getCurrentPosition());
        assertEquals("the player's view is in the current page", 1, ((ViewGroup) page.findViewById(R.id.layoutContainer)).getChildCount());

        // A tap on row 1's icon starts the video ad for campaign 2001, which the intent carries as
        // a serialized OfferBean.
        tap(list.getChildAt(1), R.id.ivIcon);
        Intent ad = shadowOf(wall).getNextStartedActivity();
        assertEquals(VideoContainerPortActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("2001", ((OfferBean) ad.getSerializableExtra("offerBean")).getCampaignid());
        // A tap on the header's current page opens offer 2005 in the page kit's portrait activity,
        // with the campaign id as a plain extra.
        tap(page, R.id.album_layout);
        ad = shadowOf(wall).getNextStartedActivity();
        assertEquals(IGEWebviewPortraitActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("2005", String.valueOf(ad.getExtras().get("campaignid")));

        // Once 2001 is earned, the same row takes the store path; the loading list is cleared so
        // that index 0 is the resolver this tap creates.
        AdSdkManager.getInstance().markEarned("wall5", "2001");
        comeBack(controller);
        ShadowLoadingWebView.loading.clear();
        tap(list.getChildAt(1), R.id.viewAmountContainer);
        assertNull("no second ad: the store path (event 9) instead", shadowOf(wall).getNextStartedActivity());
        // the click URL fails to resolve: the store address, a web page, opens in whatever shows web pages
        WebView resolver = ShadowLoadingWebView.loading.get(0);
        // -12 is WebViewClient.ERROR_BAD_URL; the failed load sends the offer to its store
        // address, and because that address is an http page the intent carries no package.
        shadowOf(resolver).getWebViewClient().onReceivedError(resolver, -12, "bad url", shadowOf(resolver).getLastLoadedUrl());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.example.com/game2001 null", store.getDataString() + " " + store.getPackage());

        // Two ad taps are reported as event 2 and the store tap as event 9, each with the campaign
        // id and two numbers that differ between the row and the header page.
        waitFor("the three clicks", () -> wallEvents("appwallclick").size() == 3);
        assertEquals(Arrays.asList("appwallclick 2 2001 2 2", "appwallclick 2 2005 1 1", "appwallclick 9 2001 2 2"),
                wallEvents("appwallclick"));
    }
}
