/*
 * Example Unity activity that drives the SDK only through a UnityBridge. onCreate hands the
 * activity to the bridge and then prepares three placements, and showAds later shows them by the
 * same ids. The order is the one the example keeps: initSEN first, then the prepare calls, and the
 * show calls only after those.
 */
package com.dalvefen.example;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.dalvefen.unitybridge.UnityBridge;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The example game: what a Unity game's scripts do with the SDK, through UnityBridge. It passes
 * no app key of its own: the SDK reads the key from the manifest and checks it.
 */
public class ExampleGameActivity extends UnityPlayerActivity {
    /**
     * Placement ids shared by the prepare calls in onCreate and the show calls in showAds, so each
     * show names the placement its prepare used.
     */
    public static final String REWARDED = "rv1";
    public static final String WALL = "wall1";
    public static final String PLAY_ICON = "pi1";

    final UnityBridge bridge = new UnityBridge();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // The activity is handed to the bridge before any placement is prepared.
        bridge.initSEN(this);
        bridge.prepareRewardedOffer(REWARDED);
        bridge.prepareAppWallOffers(WALL);
        bridge.preparePlayIconAd(PLAY_ICON);
    }

    /** What the game does when the player asks for the ads. */
    void showAds() {
        bridge.showRewardedOffer(REWARDED);
        bridge.showAppWall(WALL);
        bridge.showPlayIconAd(PLAY_ICON, 160, 160, 80, 400, 0, 1080, 1920);
    }
}
