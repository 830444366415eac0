/*
 * Drives offer walls as the game would. startAndPrepare installs a listener that writes wall
 * callbacks into heard, starts the SDK and prepares each placement. show opens the wall, checks
 * which screen class the SDK chose and brings that screen up under Robolectric. list, rows and tap
 * read and press the wall's rows, comeBack replays a return from another app, and wallEvents reads
 * what the wall reported. Main-looper time is advanced explicitly, because delayed work the
 * screens post runs only then.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fennora.sdk.JobTestCase;
import com.fennora.sdk.R;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.model.SENError;
import com.fennora.stubs.AdServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of the offer wall tests: hears the wall callbacks as the game does and opens a wall through SEN.showAdWall. */
public abstract class WallTestCase extends JobTestCase {
    /** What the game heard, e.g. "available wall1 true", "opened wall1", "show failed wall1 1005". */
    protected final List<String> heard = new CopyOnWriteArrayList<>();

    /** Starts behind the key check and prepares the placements until the wall reports them available. */
    protected void startAndPrepare(String... placementIds) {
        SEN.setAdWallListener(new AdWallListener() {
            // Crediting returns false and credit failures are ignored, so heard holds only
            // availability, opening, closing and show failures.
            public void onAdWallAvailabilityChanged(String pid, boolean available, SENError code) { heard.add("available " + pid + " " + available); }
            public boolean onAdWallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) { return false; }
            public void onGetAdWallAdCreditsFailed(SENError code) { }
            public void onAdWallClosed(String pid) { heard.add("closed " + pid); }
            public void onAdWallOpened(String pid) { heard.add("opened " + pid); }
            public void onAdWallShowFailed(String pid, SENError code) { heard.add("show failed " + pid + " " + code.getErrorCode()); }
        });
        startBehindKeyCheck();
        // Placements are prepared one at a time, and each must become available before the next is
        // asked for.
        for (String pid : placementIds) {
            SEN.prepareWallAds(pid);
            waitFor(pid + " available", () -> SEN.isAdWallAvailable(pid));
        }
    }

    /** SEN.showAdWall, then the screen it started (checked to be the portrait one), created and resumed. */
    protected ActivityController<OfferWallPortActivity> show(String pid) {
        return show(pid, OfferWallPortActivity.class);
    }

    /** SEN.showAdWall, then the screen it started (checked to be the given one), created and resumed. */
    protected <T extends OfferWallActivity> ActivityController<T> show(String pid, Class<T> screen) {
        SEN.showAdWall(pid);
        // The intent is taken from the game activity's started list, so it is null unless
        // showAdWall started a screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup creates, starts and resumes the screen with the SDK's own intent, so the screen
        // sees exactly the extras the SDK sent.
        ActivityController<T> wall = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // what onResume posted runs
        settle(200);
        return wall;
    }

    protected static RecyclerView list(OfferWallActivity wall) {
        return wall.findViewById(R.id.recyclerView);
    }

    /** The rows on screen as "title amount". */
    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Counts only the rows the RecyclerView has laid out as children, not every item in its
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            TextView amount = list.getChildAt(i).findViewById(R.id.tvAmount);
            // A row without tvTitle is reported as "header"; any other row gives its title and
            // amount joined by a space.
            rows.add(title == null ? "header" : title.getText() + " " + amount.getText());
        }
        return rows;
    }

    /** Back from another screen: the wall resumes and its crediting, posted 500 ms later, runs. */
    protected static void comeBack(ActivityController<? extends OfferWallActivity> wall) {
        // A pause followed by a resume is what the wall takes as a return. The 600 ms idle then
        // reaches the crediting it posts 500 ms later.
        wall.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle(200);
    }

    /** The wall events posted to /event, as "event_name event_id" plus, for clicks, "campaign_id item_num position". */
    protected List<String> wallEvents(String name) throws Exception {
        List<String> events = new ArrayList<>();
        // Each /event request carries a JSON array, so one request may hold several events.
        for (AdServerStandIn.Request request : server.received("/event")) {
            JSONArray batch = new JSONArray(request.body);
            for (int i = 0; i < batch.length(); i++) {
                JSONObject event = batch.getJSONObject(i);
                if (name.equals(event.optString("event_name"))) {
                    // optInt gives 0 for a missing event_id. Click fields are added only when
                    // item_num is present, giving e.g. "name 7 101 2 1".
                    events.add(name + " " + event.optInt("event_id") + (event.has("item_num") ? " " + event.opt("campaign_id") + " " + event.opt("item_num") + " " + event.opt("position") : ""));
                }
            }
        }
        return events;
    }

    protected static void tap(View row, int id) {
        // performClick runs the row's click listener at once on the calling thread.
        row.findViewById(id).performClick();
        settle(200);
    }
}
