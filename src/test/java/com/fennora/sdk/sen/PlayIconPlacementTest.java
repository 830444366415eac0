/*
 * Checks two play icon placement edge cases in one run. A null container makes showPlayIconAd
 * report a display failure with the invalid-params code. A zero game size falls back to the
 * 1080x1920 design.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.fennora.sdk.model.SENError;

import org.junit.Test;

/**
 * The play icon's placement geometry: a null container is refused; with no game size the 1080x1920 design is assumed, and
 * style 0 keeps 6/7 of the height given (224 gives PlayIconTest's 192).
 */
public class PlayIconPlacementTest extends PlayIconTestCase {
    @Test
    public void aNullContainerIsRefusedAndWithoutGameSizeTheDesignSizeIsAssumed() throws Exception {
        // Style 0 is switched in through the config reply, so the height rule that style selects
        // applies to the later show.
        String config = server.dataJson("config.json").replace("\"play_icon_style_type\":1", "\"play_icon_style_type\":0");
        server.reply("/media/developer/android/" + activity.getPackageName() + "/config/v1.1.3.4.json", config);
        startListening();
        // This call happens before anything is prepared, so only the null container is under test.
        SEN.showPlayIconAd(activity, "pi1", null, 216, 192, 108, 384, 20, 1080, 1920);
        waitFor("display failed", () -> heard.contains("display failed pi1 " + SENError.ERROR_INVALID_PARAMS));

        WebView page = preparePi1();
        pageLoads(page);
        pageCalls(page, "onVideoAutoPlay");
        waitFor("pi1 available", () -> SEN.isPlayIconAdAvailable("pi1"));
        // A game size of 0x0 makes the SDK assume the design size. 224 * 6/7 = 192 then gives the
        // same 216x192 icon, frame and offsets as PlayIconTest, with the requested rotation of 0.
        SEN.showPlayIconAd(activity, "pi1", gameLayout(), 216, 224, 108, 384, 0, 0, 0);
        assertEquals("frame 338x338 at 72,336; background 216x192 at 61,73; icon 216x192 at 61,73 rotated 0, shown", placed("pi1"));
    }
}
