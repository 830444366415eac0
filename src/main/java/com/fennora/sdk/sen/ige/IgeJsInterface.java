/*
 * Turns game-progress callbacks from the web layer into rewarded-ad notices to AdSdkManager for
 * one placement and offer. The first reportPlay opens and starts the ad and sends one impression
 * with load timing and ping data. A later onQuit or onTrailEnd sends the single end notice. The
 * started and ended flags make each notice fire at most once and keep them in order, so no end is
 * sent before a start. Connect and disconnect callbacks only log.
 */
package com.fennora.sdk.sen.ige;

import android.app.Activity;

import com.fennora.sdk.offer.OfferBean;
import com.fennora.sdk.sen.AdSdkManager;
import com.fennora.sdk.sen.AdUtils;
import com.fennora.sdk.sen.view.WebHelper;
import com.fennora.sdk.utils.PingUtil;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.callback.JsCallback;

/**
 * Ad-side listener of one IGE (game) ad shown by SmartOffer: the game's start opens the rewarded ad
 * and counts the impression, its quit or trial end ends it. The web screen itself reports connect
 * errors, rewards, clicks and the close.
 */
public class IgeJsInterface implements JsCallback {
    private static final String TAG = "IgeJsInterface";
    private final Activity activity;
    private final String placementId;
    private final OfferBean offer;
    private final int showType;
    private final int videoType;
    /**
     * Taken when the object is built; reportPlay measures the preload time from this moment.
     */
    private final long startTime;
    /**
     * started is set by the first reportPlay and ended by the first end() after it. Together they
     * keep the open/start and end notices to one each.
     */
    private boolean started = false;
    private boolean ended = false;

    public IgeJsInterface(Activity activity, String placementId, OfferBean offer, int showType, int videoType) {
        this.activity = activity;
        this.placementId = placementId;
        this.offer = offer;
        this.showType = showType;
        this.videoType = videoType;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void reportPlay(long connectTime, long clickOffset, String leadReady, String playState, String playDuration) {
        SenLogger.d(TAG, "reportPlay connectTime=" + connectTime + " clickOffset=" + clickOffset + " playState=" + playState);
        // Repeated reportPlay calls are logged but send nothing more, so one ad counts one
        // impression.
        if (started) {
            return;
        }
        started = true;
        AdSdkManager manager = AdSdkManager.getInstance();
        manager.notifyRewardedAdOpened(placementId, showType);
        manager.notifyRewardedAdStarted(placementId);
        // If connectTime is 1500 ms after construction, preloadTime is 1500. A connectTime of 0 or
        // less gives 0 and not a huge negative gap.
        long preloadTime = connectTime > 0 ? connectTime - startTime : 0;
        manager.trackRewardedImpression(placementId, AdUtils.getUuid(activity, showType), offer.getOfferid(), offer.getAdImpressionUrl(), "3",
                preloadTime, WebHelper.h5Loaded, true, showType, videoType, offer.getNewSessionId(), offer.getReq_id(),
                PingUtil.getSenPing(), PingUtil.getPingStatus(), clickOffset, "" + offer.getIge_leadvideo_flag(), playState, leadReady);
    }

    @Override
    public void onConnectFailed() {
        SenLogger.d(TAG, "onConnectFailed " + placementId);
    }

    @Override
    public void onDisconnected() {
        SenLogger.d(TAG, "onDisconnected " + placementId);
    }

    @Override
    public void onQuit() {
        end();
    }

    @Override
    public void onProgress() {
    }

    @Override
    public void onTrailEnd() {
        end();
    }

    private void end() {
        // A quit before the play was reported does nothing. A quit followed by a trial end sends
        // only one ended notice.
        if (started && !ended) {
            ended = true;
            AdSdkManager.getInstance().notifyRewardedAdEnded(placementId);
        }
    }
}
