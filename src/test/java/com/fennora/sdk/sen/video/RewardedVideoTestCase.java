/*
 * Supplies the rewarded video tests with the game's listener, a prepared and shown rv1, and access
 * to the player screen's views. startListening must come first. prepareRv1 waits for availability,
 * showRv1 clears heard and returns the started screen's intent, and hear polls until the callbacks
 * match exactly. root, player and bridge find views by their position among the screen's children,
 * so reordering those children breaks all three.
 */
package com.fennora.sdk.sen.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennora.sdk.JobTestCase;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.SEN;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of the rewarded video tests: the game's listener, rv1 prepared and shown, the player page's bridge. */
abstract class RewardedVideoTestCase extends JobTestCase {
    /** One line per callback the game heard (availability changes left out); they arrive on the SDK's listener thread. */
    protected final List<String> heard = new CopyOnWriteArrayList<>();

    /** Listens as the game does, then starts the SDK behind the key check. */
    protected void startListening() {
        SEN.setRewardedAdListener(new RewardedAdListener() {
            // Each callback becomes one line, such as "rewarded rv1 10 coins 2001"; availability
            // changes are not recorded.
            public void onRewardedAdStarted(String pid) { heard.add("started " + pid); }
            public void onRewardedAdOpened(String pid) { heard.add("opened " + pid); }
            public void onRewardedAdClosed(String pid) { heard.add("closed " + pid); }
            public void onRewardedAdEnded(String pid) { heard.add("ended " + pid); }
            public void onRewardedAdAvailabilityChanged(String pid, boolean available, SENError code) { }
            public void onRewardedAdRewarded(String pid, String amount, String unit, String adId) { heard.add("rewarded " + pid + " " + amount + " " + unit + " " + adId); }
            public void onRewardedAdShowFailed(String pid, SENError code) { heard.add("show failed " + pid + " " + code.getErrorCode()); }
            public void onRewardedAdClicked(String pid, String adId) { heard.add("clicked " + pid + " " + adId); }
        });
        startBehindKeyCheck();
    }

    protected void prepareRv1() {
        SEN.prepareRewardedAd("rv1");
        waitFor("rv1 available", () -> SEN.isRewardedAdAvailable("rv1"));
    }

    /** SEN.showRewardedAd("rv1"): the intent of the screen it starts. */
    protected Intent showRv1() {
        // Clearing first means heard holds only the callbacks from this show onward.
        heard.clear();
        SEN.showRewardedAd("rv1");
        // Null when the SDK started no screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the callbacks heard are these. */
    protected void hear(String expected) {
        try {
            // The whole list must equal expected, in order; merely containing it is not enough.
            waitFor(expected, () -> heard.toString().equals(expected));
        } catch (AssertionError e) {
            // On timeout this reports expected against actual. If the two match by then, the
            // original error is rethrown.
            assertEquals(expected, heard.toString());
            throw e;
        }
    }

    /** The bridge the player page reaches, on the screen's full-screen WebView. */
    protected static VideoJsInterfaceBase bridge(Activity screen) {
        // The page reaches the bridge under the name VideoJsInterface; the cast requires that
        // object to be a VideoJsInterfaceBase.
        return (VideoJsInterfaceBase) shadowOf(player(screen)).getJavascriptInterface("VideoJsInterface");
    }

    protected static WebView player(Activity screen) {
        // The player is the root's first child.
        return (WebView) root(screen).getChildAt(0);
    }

    /** The screen's frame: the player, the endcard once loaded, the close ring last. */
    protected static ViewGroup root(Activity screen) {
        // The content view's first child is the screen's own frame.
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }
}
