/*
 * Base for the web ad tests. It drives the SDK through the client update, the load of the shared
 * game WebView and the rewarded show of rv2, and records every callback in heard so that
 * subclasses can assert on what came and in what order. Tests call these steps in order:
 * startBehindKeyCheck, updateClient, loadClientPage, showIgeOffer, then openScreen on the intent
 * it returns. After openScreen, the ad screen's timers run only when play or waitPlaying moves the
 * main looper's clock, so tests add up seconds against the offer's timings.
 */
package com.fennora.websdk;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.fennora.sdk.JobTestCase;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.AdUtils;
import com.fennora.sdk.sen.SEN;
import com.fennora.sdk.sen.view.WebHelper;
import com.fennora.websdk.callback.SdkCallback;
import com.fennora.websdk.utils.StorageUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Steps shared by the web (IGE) ad tests: the H5 client update the key check's passing branch
 * starts, the shared game WebView, and the show of placement rv2 (a type-3 offer).
 */
public abstract class IgeTestCase extends JobTestCase {
    /**
     * What was heard, in order: the update's "success"/"fail", then the rewarded ad's callbacks
     * (which ListenerDispatcher delivers on a thread of its own: wait for them with hears).
     */
    protected final List<String> heard = new CopyOnWriteArrayList<>();

    /** WebSdkManager.init as the passing branch calls it; the callback records what ASM's would save. */
    protected void updateClient() {
        // The second argument is null. Each branch saves the init status (1 on success, -1 on
        // failure) before it records to heard. Because of that order, the status is already saved
        // by the time waitFor sees the entry.
        WebSdkManager.init(activity, null, new SdkCallback() {
            @Override
            public void onSuccess() {
                AdUtils.saveIgeInitStatus(activity, 1);
                heard.add("success");
            }

            @Override
            public void onFail() {
                AdUtils.saveIgeInitStatus(activity, -1);
                heard.add("fail");
            }
        });
        // The wait returns on either outcome, so a test that expects failure also gets past this
        // point. The caller must assert which word was heard.
        waitFor("the client update", () -> heard.contains("success") || heard.contains("fail"));
    }

    /**
     * The shared game WebView ASM builds after the update, on the unpacked client; Robolectric loads
     * no page, so the test finishes the load the way the WebView would.
     */
    protected WebView loadClientPage() {
        // getWebView is read right after createWebView, so the test holds the instance that this
        // call made. The ad screen later reuses that same instance.
        WebHelper.createWebView(activity);
        WebView game = WebHelper.getWebView();
        // The URL points at index.html in the files folder the update unpacks into, with the hash
        // route "#/" appended.
        String url = "file:///" + StorageUtils.getFilesPath(activity, "h5") + File.separator + "index.html#/";
        game.loadUrl(url);
        // The page start and finish are reported in the order a real load gives them.
        // WebAdFallbackTest shows that an error between the two leaves WebHelper.h5Loaded false,
        // so no error is sent here.
        shadowOf(game).getWebViewClient().onPageStarted(game, url, null);
        shadowOf(game).getWebViewClient().onPageFinished(game, url);
        return game;
    }

    /** Prepares and shows rv2 through SEN; returns the screen the show starts. */
    protected Intent showIgeOffer() {
        // The listener is set before prepareRewardedAd so that the availability callback waited
        // for below cannot be missed. Tests match exact strings such as "rewarded rv2 10 coins",
        // so changing a format here breaks those checks.
        SEN.setRewardedAdListener(new RewardedAdListener() {
            public void onRewardedAdStarted(String id) { heard.add("started " + id); }
            public void onRewardedAdOpened(String id) { heard.add("opened " + id); }
            public void onRewardedAdClosed(String id) { heard.add("closed " + id); }
            public void onRewardedAdEnded(String id) { heard.add("ended " + id); }
            public void onRewardedAdAvailabilityChanged(String id, boolean available, SENError e) { heard.add("available " + id + " " + available); }
            public void onRewardedAdRewarded(String id, String amount, String unit, String adId) { heard.add("rewarded " + id + " " + amount + " " + unit); }
            public void onRewardedAdShowFailed(String id, SENError e) { heard.add("show failed " + id); }
            public void onRewardedAdClicked(String id, String adId) { heard.add("clicked " + id); }
        });
        SEN.prepareRewardedAd("rv2");
        waitFor("rv2 to be available", () -> heard.contains("available rv2 true"));
        // The show starts only once availability is heard. Its result is read as the next activity
        // the host started, not from a return value.
        SEN.showRewardedAd("rv2");
        return nextStarted(activity);
    }

    /**
     * Opens the ad screen. From here on animations and count-down timers move only with the clock
     * (play, waitPlaying), not all at once as an idle main looper would run them.
     */
    protected static <T extends Activity> T openScreen(Class<T> screen, Intent intent) {
        // The choreographer stays paused for the rest of the test. setup() then runs the screen
        // through create, start and resume with frames held.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static Intent nextStarted(Activity from) {
        // The one-slot array keeps the intent the lambda found. getNextStartedActivity removes
        // each intent it returns, so the value must be saved on the call that finds it.
        Intent[] next = new Intent[1];
        waitFor("a screen started from " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * waitFor with the clock moving about as fast as real time: with the choreographer held, work
     * posted from other threads waits behind the next frame, which only a moving clock brings.
     */
    protected static void waitPlaying(String what, Callable<Boolean> condition) {
        waitFor(what, () -> {
            // The clock moves before each check, so a condition that turns true only after a
            // posted frame is still seen. The clock moves 20 ms per poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** The button of the latest dialog that reads text (the dialogs are built in code, without ids). */
    protected static View button(String text) {
        ArrayList<View> found = new ArrayList<>();
        // getLatestDialog() is null when no dialog was shown, and found.get(0) throws when no view
        // has the text. If several views match, the first one wins.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    protected void hears(String what) {
        // heard is never cleared in this code, so a callback heard earlier in the test also
        // satisfies this wait.
        waitFor("to hear " + what, () -> heard.contains(what));
    }

    protected void hearsNot(String what) {
        // Absence can only be checked after a pause, so settle(300) gives callbacks still in
        // flight on the dispatcher's thread a chance to land first.
        settle(300);
        assertFalse(what + " heard", heard.contains(what));
    }

    /** Moves the clock on a second at a time (one animation frame each) and runs what falls due. */
    protected static void play(int seconds) {
        // play(n) moves the clock exactly n seconds, one second per idleFor. For example, play(29)
        // then play(3) in WebAdTest takes the clock to 32 s, past the 30 s reward point.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
