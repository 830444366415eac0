/*
 * Checks what rv2's show does when the client page failed to load. The portrait ad screen must
 * start the online video screen with the offer's URL and then finish. Without an online URL, the
 * screen must show a dialog and survive a pause and resume.
 */
package com.fennora.websdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.view.WebHelper;
import com.fennora.websdk.activity.IGEWebviewPortraitActivity;
import com.fennora.websdk.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class WebAdFallbackTest extends IgeTestCase {
    @Test
    public void withTheClientPageNotLoadedTheOnlineVideoOpensInstead() {
        startBehindKeyCheck();
        updateClient();
        WebHelper.createWebView(activity);
        WebView game = WebHelper.getWebView();
        WebViewClient client = shadowOf(game).getWebViewClient();
        client.onPageStarted(game, "file:///index.html#/", null);
        // An error between the start and the finish, as a missing file gives, must leave
        // WebHelper.h5Loaded false.
        client.onReceivedError(game, WebViewClient.ERROR_FILE_NOT_FOUND, "not found", "file:///index.html#/");
        client.onPageFinished(game, "file:///index.html#/");
        assertFalse(WebHelper.h5Loaded);

        Intent intent = showIgeOffer();
        WebviewActivity screen = openScreen(IGEWebviewPortraitActivity.class, intent);
        // The video screen is started from the ad screen itself, not from the host, with the
        // online URL passed as "url".
        Intent video = nextStarted(screen);
        assertEquals(VideoContainerPortActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://cdn.adnetwork.example/v/105.mp4", video.getStringExtra("url"));
        assertTrue(screen.isFinishing());

        // an offer without an online video: the oops dialog, and the screen pauses and resumes under it
        intent.removeExtra("onlineUrl");
        // A second screen is built from the same intent with onlineUrl removed. Its setup() must
        // show a dialog rather than start the video.
        ActivityController<IGEWebviewPortraitActivity> oops = Robolectric.buildActivity(IGEWebviewPortraitActivity.class, intent).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        oops.pause().resume();
        assertFalse(oops.get().isFinishing());
    }
}
