/*
 * Prepares the three placements in turn and checks what each leaves in OfferManager and the cache:
 * rv1's chosen offer in readyOffers, wall1's offers in availableOffers, and pi1's in
 * playIconOffers. Each prepare adds one /v4/getoffer request, so the placement_id values collected
 * at the end give the order of the calls. The play icon becomes available only after its video and
 * page are cached, its view is built, and the page reports autoplay through its bridge.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.sdk.offer.OfferBean;
import com.fennora.sdk.offer.SmartOffer;
import com.fennora.stubs.AdServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Offers are requested, parsed, their files cached, md5-checked, recorded, and the placements reported available. */
public class OffersTest extends OffersTestCase {
    @Test
    public void prepareRequestsOffersCachesTheirFilesAndReportsThePlacementsAvailable() throws Exception {
        server.reply("/initoffer", "{\"data\":[]}"); // no init offers: each placement's own prepare brings its files
        start();
        OfferManager offers = AdSdkManager.getInstance().offerManager;

        SEN.prepareRewardedAd("rv1");
        waitFor("rv1 available", () -> heard.contains("rv1 true -"));
        // rv1's best offer carries the served md5, which the cached video's content is checked
        // against next.
        OfferBean best = offers.readyOffers.get("rv1").getOffer();
        assertEquals("2001 101 2 " + server.md5("/v/101.mp4"),
                best.getCampaignid() + " " + best.getCreativeid() + " " + best.getOfferType() + " " + best.getMdfive());
        // Type 2 goes under localVideo, in a folder named by creative id, campaign id and 1, here
        // 101_2001_1.
        assertCached("101:2:0", cached("localVideo", "101_2001_1/video.mp4"), "/v/101.mp4");
        assertTrue(SEN.isRewardedAdAvailable("rv1"));

        SEN.prepareWallAds("wall1");
        waitFor("wall1 available", () -> heard.contains("wall1 true -"));
        List<String> names = new ArrayList<>();
        for (SmartOffer offer : offers.availableOffers.get("wall1")) {
            names.add(offer.getName());
        }
        assertEquals("[2001, 2002, 2003]", names.toString());
        assertCached("102:2:0", cached("localVideo", "102_2002_1/video.mp4"), "/v/102.mp4");
        // Type 1 is stored as data.zip under localZip and unpacked into a data folder next to it.
        assertCached("103:1:0", cached("localZip", "103_2003_1/data.zip"), "/o/103.zip");
        assertTrue("the zip is unpacked beside itself", cached("localZip", "103_2003_1/data/index.html").isFile());

        SEN.preparePlayIconAd("pi1");
        // Type 4 goes under localPlayIconVideo, in the same folder naming.
        assertCached("104:4:0", cached("localPlayIconVideo", "104_2004_1/video.mp4"), "/v/104.mp4");
        waitFor("the play-icon page", () -> cached("localPlayIconH5", "icon.html").isFile());
        // The play-icon page is cached once under a fixed name, not per offer.
        assertEquals(server.md5("/playicon/icon.html"), md5(cached("localPlayIconH5", "icon.html")));
        waitFor("the play icon view", () -> {
            SEN.isPlayIconAdAvailable("pi1"); // builds the view once video and page are cached
            return playIconView() != null;
        });
        // the icon page's part: it starts from the cached file and reports that its video plays
        WebView web = playIconView().findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file://" + cached("localPlayIconH5", "icon.html"), shadow.getLastLoadedUrl());
        // The page start is signalled first, as a real WebView would do, and then the autoplay
        // report makes pi1 available.
        shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
        Object bridge = shadow.getJavascriptInterface("PlayIconJsInterface");
        Method autoPlay = bridge.getClass().getMethod("onVideoAutoPlay");
        autoPlay.setAccessible(true); // the bridge class is private to the view
        autoPlay.invoke(bridge);
        waitFor("pi1 available", () -> heard.contains("pi1 true -"));
        assertTrue(SEN.isPlayIconAdAvailable("pi1"));
        // playIconOffers is static on OfferManager, unlike the instance maps read above.
        assertEquals("2004", OfferManager.playIconOffers.get("pi1").getName());

        List<String> asked = new ArrayList<>();
        for (AdServerStandIn.Request request : server.received("/v4/getoffer")) {
            asked.add(new JSONObject(request.body).getString("placement_id"));
        }
        assertEquals("[rv1, wall1, pi1]", asked.toString());
    }

    /**
     * Reads AdSdkManager's private playIconView field by reflection; the wait above treats null as
     * a view not yet built.
     */
    private static View playIconView() throws Exception {
        Field field = AdSdkManager.class.getDeclaredField("playIconView");
        field.setAccessible(true);
        return (View) field.get(AdSdkManager.getInstance());
    }
}
