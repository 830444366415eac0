/*
 * Earns two wall1 offers at once and steps the wall through two returns to check that coins are
 * credited one offer at a time. Each comeBack credits one earned offer into the CurrencyAmount
 * preference and shows the coin page in that offer's row. The test drives the page's load and its
 * CoinInterface.onFinish callback by hand through ShadowWebView, and settle lets the posted work
 * run.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.websdk.PrefsHelper;
import com.fennora.websdk.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;

/** The credit rule of the wall (coin mode 1): each earned offer is credited once, with its own amount, in its row's coin page. */
public class OfferWallCreditTest extends WallTestCase {
    @Test
    public void eachEarnedOfferIsCreditedOnceWithItsOwnAmountWhateverWasTappedLast() throws Exception {
        startAndPrepare("wall1");
        File coinPage = new File(StorageUtils.getFilesPath(activity, "localCoinH5"), "coin.html");
        waitFor("the coin page", coinPage::isFile);
        ActivityController<OfferWallPortActivity> controller = show("wall1");
        OfferWallActivity wall = controller.get();
        RecyclerView list = list(wall);

        // the ads of Puzzle Quest (20) and Tap Tower (30) both paid, Tap Tower's last
        AdSdkManager.getInstance().markEarned("wall1", "2002");
        AdSdkManager.getInstance().markEarned("wall1", "2003");
        // Row 2, Tap Tower, is tapped last, yet the first return credits Puzzle Quest's 20 in row
        // 1.
        tap(list.getChildAt(2), R.id.viewClickCenterArea);

        comeBack(controller);
        assertEquals("20", PrefsHelper.getString(wall, "CurrencyAmount", "0"));
        WebView coins = list.getChildAt(1).findViewById(R.id.webView);
        ShadowWebView page = shadowOf(coins);
        assertEquals(View.VISIBLE, coins.getVisibility());
        assertEquals("file://" + coinPage.getPath(), page.getLastLoadedUrl());
        // Finishing the page load is what sends the init call that carries the reward amount.
        page.getWebViewClient().onPageFinished(coins, page.getLastLoadedUrl());
        settle(100);
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:init('{\"rewardAmount\":20,"));
        // the page's part: its coins have flown
        Object bridge = page.getJavascriptInterface("CoinInterface");
        Method onFinish = bridge.getClass().getMethod("onFinish", String.class);
        // setAccessible lets reflection call the method even when the bridge's class is not
        // public.
        onFinish.setAccessible(true);
        onFinish.invoke(bridge, "last");
        settle(100);
        assertEquals(View.GONE, coins.getVisibility());

        // The second return credits Tap Tower, 20 + 30 = 50, with the coin page now in row 2; the
        // third return finds nothing left to credit.
        comeBack(controller);
        assertEquals("50", PrefsHelper.getString(wall, "CurrencyAmount", "0"));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.webView).getVisibility());
        comeBack(controller);
        assertEquals("nothing is credited twice", "50", PrefsHelper.getString(wall, "CurrencyAmount", "0"));
    }
}
