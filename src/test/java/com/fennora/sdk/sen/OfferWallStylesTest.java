/*
 * Shows wall3 as a portrait grid and wall1, its config switched to appwall_type 4, as a landscape
 * grid, checking the column count and that three offers fill one row. Between the two, one earned
 * wall3 offer is credited while the coin page stays hidden.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fennora.sdk.R;
import com.fennora.websdk.PrefsHelper;
import com.fennora.websdk.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Styles "3" and "4": a grid of 3 columns on the portrait screen, of 5 on the landscape one; coin mode 0 credits without the coin page. */
public class OfferWallStylesTest extends WallTestCase {
    @Test
    public void style3IsAThreeColumnPortraitGridAndStyle4AFiveColumnLandscapeGrid() throws Exception {
        // Only wall1's appwall_type changes, from "1" to "4"; it is set before startAndPrepare so
        // the start reads the changed config.
        serveConfigWith("\"placement_id\":\"wall1\",\"pid_type\":\"2\",\"pid_switch_type\":\"1\",\"appwall_type\":\"1\"",
                "\"placement_id\":\"wall1\",\"pid_type\":\"2\",\"pid_switch_type\":\"1\",\"appwall_type\":\"4\"");
        startAndPrepare("wall3", "wall1");

        ActivityController<OfferWallPortActivity> controller = show("wall3");
        OfferWallActivity grid = controller.get();
        RecyclerView cells = list(grid);
        assertEquals(3, ((GridLayoutManager) cells.getLayoutManager()).getSpanCount());
        assertEquals("[Example Game 10, Puzzle Quest 10, Tap Tower 10]", rows(cells).toString());
        // Equal tops for the first and third cells show that all three fit on one row.
        assertEquals("one row", cells.getChildAt(0).getTop(), cells.getChildAt(2).getTop());
        // coin mode 0 credits without the coin page, though it is on disk (the pill's own animation plays instead)
        File coinPage = new File(StorageUtils.getFilesPath(activity, "localCoinH5"), "coin.html");
        waitFor("the coin page", coinPage::isFile);
        // Puzzle Quest earns 10 on wall3, so the balance reads 10 and its cell's web view stays
        // GONE.
        AdSdkManager.getInstance().markEarned("wall3", "2002");
        comeBack(controller);
        assertEquals("10", PrefsHelper.getString(grid, "CurrencyAmount", "0"));
        assertEquals(View.GONE, cells.getChildAt(1).findViewById(R.id.webView).getVisibility());

        // Shown through the landscape activity class; the same offers carry 10, 20 and 30 on this
        // wall.
        RecyclerView wide = list(show("wall1", OfferWallLandActivity.class).get());
        assertEquals(5, ((GridLayoutManager) wide.getLayoutManager()).getSpanCount());
        assertEquals("[Example Game 10, Puzzle Quest 20, Tap Tower 30]", rows(wide).toString());
        assertEquals("one row", wide.getChildAt(0).getTop(), wide.getChildAt(2).getTop());
    }

    /** Answers the config with the data file's text changed, its md5 placeholders filled in as the stand-in does. */
    private void serveConfigWith(String from, String to) throws Exception {
        server.reply("/media/developer/android/" + activity.getPackageName() + "/config/v1.1.3.4.json", server.dataJson("config.json").replace(from, to));
    }
}
