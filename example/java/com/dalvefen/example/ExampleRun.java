package com.dalvefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennora.stubs.AdServerStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the example game under Robolectric against the ad server stand-in and prints what the
 * game hears: mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // Started before the activity is built, so requests made during setup already have a
        // server to reach.
        AdServerStandIn server = new AdServerStandIn().start();
        try {
            ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            settle(5000);
            game.get().showAds();
            settle(3000);
            // Drives the activity through the rest of its lifecycle before the counts are printed.
            game.pause().stop().destroy();
            System.out.println("== the game heard " + UnityPlayer.messages.size() + " message(s)");
            System.out.println("== the ad server received " + server.requests());
        } finally {
            server.stop();
        }
    }

    /**
     * Runs queued main-looper tasks about every 50 ms until the time is up. For example, 5000 ms
     * gives roughly 100 passes, so callbacks that background work posts back to the main thread
     * still run.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
