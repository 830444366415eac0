/*
 * Exposes the SDK as static calls, each a one-line forward to the AdSdkManager singleton, except
 * the log listener, which goes to SenLogger. SEN itself holds no state, so all behaviour and
 * ordering rules live in the manager. The availability checks always pass 1 as the manager check's
 * second argument, and hidePlayIconAd always passes true as the last one.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.widget.FrameLayout;

import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.LogListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.utils.SenLogger;

/**
 * Public entry of the SDK: every call goes to AdSdkManager. The first call must be made on the
 * main thread, since AdSdkManager builds its handlers when it is created.
 */
public class SEN {

    public static void init(Activity activity) {
        // Without an app key the manager receives null.
        AdSdkManager.getInstance().initSdkAsync(activity, null);
    }

    public static void init(Activity activity, String appKey) {
        AdSdkManager.getInstance().initSdkAsync(activity, appKey);
    }

    public static void setRewardedAdListener(RewardedAdListener listener) {
        AdSdkManager.getInstance().setRewardedAdListener(listener);
    }

    public static void setAdWallListener(AdWallListener listener) {
        AdSdkManager.getInstance().setAdWallListener(listener);
    }

    public static void setPlayIconOfferListener(PlayIconAdListener listener) {
        AdSdkManager.getInstance().setPlayIconAdListener(listener);
    }

    public static void setConfigInitializerListener(ConfigInitializerListener listener) {
        AdSdkManager.getInstance().setConfigInitializerListener(listener);
    }

    public static void setLogListener(LogListener listener) {
        SenLogger.setLogListener(listener);
    }

    public static void setUserId(String userId) {
        AdSdkManager.getInstance().setUserId(userId);
    }

    public static void prepareRewardedAd(String placementId) {
        // The prepare calls map onto the manager's validate methods, one per ad type.
        AdSdkManager.getInstance().validateRewardedAd(placementId);
    }

    public static void prepareWallAds(String placementId) {
        AdSdkManager.getInstance().validateAdWallOffers(placementId);
    }

    public static void preparePlayIconAd(String placementId) {
        AdSdkManager.getInstance().validatePlayIconAd(placementId);
    }

    public static boolean isRewardedAdAvailable(String placementId) {
        return AdSdkManager.getInstance().checkRewardedAvailable(placementId, 1);
    }

    public static boolean isAdWallAvailable(String placementId) {
        return AdSdkManager.getInstance().checkAdWallAvailable(placementId, 1);
    }

    public static boolean isPlayIconAdAvailable(String placementId) {
        return AdSdkManager.getInstance().checkPlayIconAvailable(placementId, 1);
    }

    public static void showRewardedAd(String placementId) {
        AdSdkManager.getInstance().showRewardedAd(placementId);
    }

    public static void showAdWall(String placementId) {
        AdSdkManager.getInstance().showAdWall(placementId);
    }

    public static void showPlayIconAd(Activity activity, String placementId, FrameLayout rootContainer, int widthPix, int heightPix,
                                      int x, int y, int rotation, int width, int height) {
        // All sizes, positions and the rotation are passed through unchanged.
        AdSdkManager.getInstance().displayPlayIconAd(activity, placementId, rootContainer, widthPix, heightPix, x, y, rotation, width, height);
    }

    public static void hidePlayIconAd(String placementId, Activity activity, FrameLayout rootContainer) {
        AdSdkManager.getInstance().hidePlayIconAd(placementId, activity, rootContainer, true);
    }

    public static void onResume(Activity activity) {
        // Only the play icon reacts to the host's resume and pause.
        AdSdkManager.getInstance().resumePlayIcon(activity);
    }

    public static void onPause(Activity activity) {
        AdSdkManager.getInstance().pausePlayIcon(activity);
    }

    /**
     * @param isGdpr true limits ad tracking
     */
    public static void setGDPR(boolean isGdpr) {
        AdSdkManager.getInstance().setLimitAdTracking(isGdpr);
    }

    public static void tryException() {
        // Always throws; the unchecked exception propagates to the caller.
        throw new RuntimeException("SEN test exception");
    }
}
