/*
 * Shared setup for tests that run the SDK against a local ad server. Each test gets a fresh server
 * and a game activity built by Robolectric. The helpers start the SDK in two steps: SEN.init, then
 * by hand what its key check does on success. They keep the main looper running while worker
 * threads work, so asynchronous callbacks land before the assertions.
 */
package com.fennora.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fennora.sdk.listener.ConfigCallback;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.sen.AdSdkManager;
import com.fennora.sdk.sen.ConfigInitializer;
import com.fennora.sdk.sen.SEN;
import com.fennora.stubs.AdServerStandIn;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the job tests: the ad server stand-in on a loopback port, a game activity on the Unity
 * stand-in, and the start of the SDK behind its app key check (which refuses every key and stays
 * in force: the tests do what its passing branch does).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestCase {
    protected AdServerStandIn server;
    protected Activity activity;

    @Before
    public void startServerAndGame() throws Exception {
        // A new server for each test, so received requests never carry over from another test.
        server = new AdServerStandIn().start();
        // setup() takes the activity through create, start and resume, so SEN.init sees a running
        // game.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** SEN.init up to the refused key check, then what the check's passing branch does; waits for the config. */
    protected void startBehindKeyCheck() {
        SEN.init(activity);
        // Lets SEN.init's posted work finish and reach the refused key check before the config
        // step starts.
        settle(300);
        initBehindKeyCheck();
        waitFor("the config", () -> AdSdkManager.getInstance().isConfigReady());
        settle(300);
    }

    /** What the refused key check's passing branch does, once SEN.init has run (it does not wait). */
    protected void initBehindKeyCheck() {
        // Registered before init, so AdSdkManager is among the listeners that the callback below
        // walks.
        ConfigInitializer.getInstance().addListener(AdSdkManager.getInstance());
        ConfigInitializer.getInstance().init(activity, null, "", new ConfigCallback() {
            @Override
            public void onResult(boolean success) {
                for (ConfigInitializerListener listener : ConfigInitializer.getInstance().getListeners()) {
                    // Every listener gets onInitSuccess whatever the result, carrying
                    // isInitSucceeded() instead of the success argument.
                    listener.onInitSuccess(ConfigInitializer.getInstance().isInitSucceeded());
                }
            }
        });
    }

    /** Sets a game init listener with SEN and returns what it hears: "success <b>", "failed", "still in progress". */
    protected static List<String> listenToInit() {
        // A copy-on-write list, because the callbacks may come from other threads while the test
        // thread reads it.
        final List<String> heard = new CopyOnWriteArrayList<>();
        SEN.setConfigInitializerListener(new ConfigInitializerListener() {
            @Override
            public void onInitSuccess(boolean revived) {
                heard.add("success " + revived);
            }

            @Override
            public void onInitFailed(String reason) {
                heard.add("failed");
            }

            @Override
            public void onStillInProgressAfter15Secs() {
                heard.add("still in progress");
            }
        });
        return heard;
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds, at most 15 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Idling runs the callbacks the SDK posted to the main looper, and the 20 ms sleep
                // below gives background threads time, so a condition that depends on both can
                // become true.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // A condition that throws ends the wait at once and is reported under its label.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper and worker threads for a while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the settle early without failing the test.
                return;
            }
        }
    }
}
