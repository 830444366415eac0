/*
 * Checks the failure path of init. With the server stopped before SEN.init, the game's init
 * listener must hear exactly one failure. The registered log listener must also receive an error
 * line that mentions onInitFailed.
 */
package com.fennora.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennora.sdk.listener.LogListener;
import com.fennora.sdk.sen.AdSdkManager;
import com.fennora.sdk.sen.SEN;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** With the server down and nothing cached, init fails and the SDK's error logs reach the LogListener. */
public class InitFailedTest extends JobTestCase {
    @Test
    public void withTheServerDownAndNoCacheTheGameHearsInitFailedAndTheErrorLog() {
        final List<String> heard = listenToInit();
        final List<String> logged = new CopyOnWriteArrayList<>();
        SEN.setLogListener(new LogListener() {
            @Override
            public void onErrorCallback(String tag, String message) {
                logged.add(tag + ": " + message);
            }
        });
        // Stopped before init, so the config request made behind the key check cannot succeed.
        server.stop();

        SEN.init(activity);
        settle(300);
        initBehindKeyCheck();
        waitFor("onInitFailed at the game", () -> heard.contains("failed"));
        // Extra time, so a late success or progress callback would show up in the exact list
        // check.
        settle(300);
        assertEquals("[failed]", heard.toString());
        assertFalse(AdSdkManager.getInstance().isConfigReady());
        assertTrue(logged.toString(), logged.toString().contains("onInitFailed"));
    }
}
