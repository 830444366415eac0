/*
 * Gives the play icon tests a fixed screen: 360x640 dp at xxhdpi's 3x density is 1080x1920 px. It
 * also has helpers that play the game and the icon's web page. startListening must run first;
 * preparePi1 then waits until the SDK has built its icon view, whose WebView the page helpers
 * drive. pageLoads and pageCalls replay the page's own events, and placed reads back as text the
 * frame the SDK adds to the game's decor view. ShadowLoadingWebView is installed for every test
 * here, so off-screen web views can be reached.
 */
package com.fennora.sdk.sen;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fennora.sdk.JobTestCase;
import com.fennora.sdk.R;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.playicon.PlayIconView;

import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the play icon tests, on a 1080x1920 px screen: the game's listener, pi1 prepared, the icon page's part, and the
 * geometry of the icon shown in the game's FrameLayout.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowLoadingWebView.class)
public abstract class PlayIconTestCase extends JobTestCase {
    /** One line per callback the game heard; they arrive on the SDK's listener thread. */
    protected final List<String> heard = new CopyOnWriteArrayList<>();

    /** Listens as the game does, then starts the SDK behind the key check. */
    protected void startListening() {
        // Each callback adds one line with the placement id after the event name, e.g. "clicked
        // pi1 2004".
        SEN.setPlayIconOfferListener(new PlayIconAdListener() {
            public void onPlayIconAdDisplayed(String pid) { heard.add("displayed " + pid); }
            public void onPlayIconAdHided(String pid) { heard.add("hided " + pid); }
            public void onPlayIconAdAvailabilityChanged(String pid, boolean available, SENError code) { heard.add("available " + pid + " " + available); }
            public void onPlayIconAdDisplayFailed(String pid, SENError code) { heard.add("display failed " + pid + " " + code.getErrorCode()); }
            public void onPlayIconAdClicked(String pid, String adId) { heard.add("clicked " + pid + " " + adId); }
        });
        startBehindKeyCheck();
    }

    /**
     * SEN.preparePlayIconAd("pi1") until the SDK builds the icon view by itself (once its video and page are cached; asking
     * for availability would build it too): the view's WebView.
     */
    protected WebView preparePi1() throws Exception {
        SEN.preparePlayIconAd("pi1");
        // The SDK builds the view on its own schedule, so the test polls the private field rather
        // than waiting for a callback.
        waitFor("the play icon view", () -> playIconView() != null);
        return playIconView().findViewById(R.id.webview);
    }

    /** The icon page's part: it loads (the view then sends it init), then reports from its bridge (onVideoAutoPlay, onClickPlay). */
    protected static void pageLoads(WebView page) {
        // Replays the start and finish of the last URL the view asked to load, which is what makes
        // the view send init.
        String url = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }

    protected static void pageCalls(WebView page, String method) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("PlayIconJsInterface");
        // getMethod finds public methods only, and calling one declared in a private class still
        // needs setAccessible.
        Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true); // the bridge class is private to the view
        m.invoke(bridge);
    }

    /** The game's FrameLayout (the Unity bridge passes the decor view). */
    protected FrameLayout gameLayout() {
        return (FrameLayout) activity.getWindow().getDecorView();
    }

    /** "frame WxH at left,top; background WxH at left,top; icon WxH at left,top rotated R, shown" of the placement's frame, or null. */
    protected String placed(String placementId) {
        // The SDK tags its frame with the placement id, so no view with that tag means nothing is
        // shown.
        View frame = gameLayout().findViewWithTag(placementId);
        if (frame == null) {
            return null;
        }
        ViewGroup group = (ViewGroup) frame;
        // Child 0 is the background and child 1 the icon. The rotation is cut to an int, so 20.0
        // prints as 20.
        return "frame " + box(frame) + "; background " + box(group.getChildAt(0)) + "; icon " + box(group.getChildAt(1))
                + " rotated " + (int) group.getChildAt(1).getRotation() + (group.getChildAt(1).getVisibility() == View.VISIBLE ? ", shown" : ", not shown");
    }

    private static String box(View view) {
        // Reads the layout params, not measured positions, so no layout pass is needed. A view
        // whose params are not FrameLayout's would fail the cast.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
        return p.width + "x" + p.height + " at " + p.leftMargin + "," + p.topMargin;
    }

    private static PlayIconView playIconView() throws Exception {
        // Reads AdSdkManager's private playIconView from its singleton by reflection; it is null
        // until the SDK builds it.
        Field field = AdSdkManager.class.getDeclaredField("playIconView");
        field.setAccessible(true);
        return (PlayIconView) field.get(AdSdkManager.getInstance());
    }
}
