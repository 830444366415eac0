package com.dalvefen.unitybridge;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.LogListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.SEN;
import com.fennora.sdk.utils.SenLogger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to communicate with unity DALVEFEN
 */
public class UnityBridge implements
        RewardedAdListener, AdWallListener, LogListener,
        ConfigInitializerListener, PlayIconAdListener {

    /* Room to store Log TAGs */
    private final String TAG = "UnityBridge";

    /* Room to store fallback userId */
    private final String FALLBACK_USER_ID = "";

    /* Unity related constants */
    private static final String UNITY_OBJECT_NAME = "DalveFenEventPrefab";
    /**
     * UnitySendMessage delivers by name only: this must match the GameObject name and method name
     * in the Unity scene. A rename on either side makes messages silently go nowhere.
     */
    private static final String UNITY_RECEIVER_METHOD = "UnityReceiver";
    /**
     * These keys are what the Unity receiver reads to dispatch each message. Changing them here
     * requires the same change in the C# receiver.
     */
    private static final String PARAM_FUNCTION = "functionName";
    private static final String PARAM_DATA = "data";

    /**
     * Null until initSEN runs. showPlayIconAd and hidePlayIconAd catch the resulting
     * NullPointerException, but onResume and onPause pass null to SEN.
     */
    private UnityPlayerActivity activity;

    /* The lifecycle callback set the latest initSEN registered, whichever bridge made it */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Initializes DALVEFEN with the given activity, registers this bridge as listener
     * and forwards resume and pause of Unity activities to DALVEFEN.
     *
     * @param activity the Unity player activity
     */
    public void initSEN(Activity activity) {
        // The cast throws ClassCastException for any activity that is not a UnityPlayerActivity.
        // It runs before any listener is set, so a failed call leaves SEN untouched.
        this.activity = (UnityPlayerActivity) activity;
        // Listeners are set before SEN.init so any callback SEN raises during or after init
        // already reaches this bridge.
        SEN.setRewardedAdListener(this);
        SEN.setAdWallListener(this);
        SEN.setLogListener(this);
        SEN.setPlayIconOfferListener(this);
        SEN.setConfigInitializerListener(this);
        // A failing init is only printed; the lifecycle callbacks below are still registered.
        // Unity learns nothing unless SEN itself calls onInitFailed.
        try {
            SEN.init(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A later initSEN call replaces the callback set an earlier one registered, so each resume
        // or pause reaches SEN once.
        if (lifecycleCallbacks != null) {
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Only Unity player activities forward lifecycle events. Pauses and
                        // resumes of any other activity in the application are not passed to SEN.
                        if (activity instanceof UnityPlayerActivity) {
                            // This forwards the activity stored by initSEN, not the activity this
                            // callback received.
                            onResume();
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        if (activity instanceof UnityPlayerActivity) {
                            onPause();
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                };
        this.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * this is same function to init sen but specify for developer it should be used if they have
     * a key for the game
     *
     * @param activity the Unity player activity
     * @param key      the app key passed to DALVEFEN
     */
    public void initSEN(Activity activity, String key) {
        // Same sequence as initSEN(Activity); only the SEN.init call differs, passing the key
        // through unchanged.
        this.activity = (UnityPlayerActivity) activity;
        SEN.setRewardedAdListener(this);
        SEN.setAdWallListener(this);
        SEN.setLogListener(this);
        SEN.setPlayIconOfferListener(this);
        SEN.setConfigInitializerListener(this);
        try {
            SEN.init(activity, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lifecycleCallbacks != null) {
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        if (activity instanceof UnityPlayerActivity) {
                            onResume();
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        if (activity instanceof UnityPlayerActivity) {
                            onPause();
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                };
        this.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * This function passes the userId to DALVEFEN
     *
     * @param userId the user id
     */
    public void setUserId(String userId) {
        // The id is passed as given; no empty or null check is done here.
        SEN.setUserId(userId);
    }

    /**
     * This function will fetch Rewarded Ads
     */
    public void prepareRewardedOffer(String placementId) {
        SEN.prepareRewardedAd(placementId);
    }

    /**
     * This function will fetch Wall Ads
     */
    public void prepareAppWallOffers(String placementId) {
        SEN.prepareWallAds(placementId);
    }

    /**
     * this function will show rewarded Ads
     */
    public void showRewardedOffer(String placementId) {
        // Showing is silently skipped when no ad is ready; Unity gets no failure message from this
        // path.
        if (SEN.isRewardedAdAvailable(placementId)) {
            SEN.showRewardedAd(placementId);
        }
    }

    /**
     * this function will show AppWall Ads
     */
    public void showAppWall(String placementId) {
        // Silently does nothing when the wall is not available.
        if (SEN.isAdWallAvailable(placementId)) {
            SEN.showAdWall(placementId);
        }
    }

    /**
     * this function will fetch Play Icon Ads
     */
    public void preparePlayIconAd(String placementId) {
        SEN.preparePlayIconAd(placementId);
    }

    /**
     * All size, position and rotation values go to SEN unchanged; this bridge does no conversion
     * or validation.
     */
    public void showPlayIconAd(String placementId, int widthPix, int heightPix, int x, int y, int rotation, int width, int height) {
        try {
            // Both a null activity and a decor view that is not a FrameLayout end in the catch
            // below, so the failure only shows in the log.
            Log.e(TAG, " showPlayIconAd layout " + activity.getWindow().getDecorView());
            // If no ad is available, nothing is shown and no message is sent to Unity from here.
            if (SEN.isPlayIconAdAvailable(placementId)) {
                SEN.showPlayIconAd(
                        activity,
                        placementId,
                        (FrameLayout) activity.getWindow().getDecorView(),
                        widthPix,
                        heightPix,
                        x,
                        y,
                        rotation,
                        width,
                        height);
            }
        } catch (Exception e) {
            Log.e(TAG, " showPlayIconAd error " + e.toString());
        }

    }


    public void hidePlayIconAd(String placementId) {
        try {
            Log.e(TAG, " hidePlayIconAd layout " + activity.getWindow().getDecorView());
            // Unlike show, hide is not gated on availability, so it reaches SEN whatever the ad
            // state.
            SEN.hidePlayIconAd(placementId, activity, (FrameLayout) activity.getWindow().getDecorView());
        } catch (Exception e) {
            Log.e(TAG, " hidePlayIconAd error " + e.toString());
        }
    }


    /**
     * No activity is needed here, so this works before initSEN and is not wrapped in a try.
     */
    public boolean isPlayIconAdAvailable(String placementId) {
        return SEN.isPlayIconAdAvailable(placementId);
    }

    /**
     * this function set gdpr values to dalvefen
     * @param isGdpr gdpr consent flag
     */
    public void setGDPR(boolean isGdpr) {
        SEN.setGDPR(isGdpr);
    }

    public boolean isRewardedAdAvailable(String placementId) {
        return SEN.isRewardedAdAvailable(placementId);
    }

    public boolean isAdWallAvailable(String placementId) {
        return SEN.isAdWallAvailable(placementId);
    }

    /**
     * This function forwards to SEN.tryException().
     */
    public void tryException() {
        SEN.tryException();
    }

    /**
     * Also public so it can be called directly; it uses the stored activity and therefore depends
     * on initSEN having run.
     */
    public void onResume() {
        SEN.onResume(activity);
        Log.e(TAG, " SEN.onResume  ");
    }

    /**
     * This function will call every time user goes to background.
     * DALVEFEN required activity reference to work in background and foreground.
     */
    public void onPause() {
        // Same dependency on the stored activity as onResume; before initSEN it passes null to
        // SEN.
        SEN.onPause(activity);
        Log.e(TAG, " SEN.onPause  ");
    }

    /*DalveFen Callback Implementation*/

    /**
     * This function will be called when Rewarded Ad Show in mobile.
     *
     * @param placementId provide offerId
     */
    @Override
    public void onRewardedAdOpened(String placementId) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // On Android, put with a null value removes the key, so a null placementId yields
            // "data":"{}" rather than a null field.
            dataJob.put("placementId", placementId);
            job.put(PARAM_FUNCTION, "onRewardedAdOpened");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            // If a put fails, the message below is still sent with only the fields added so far.
            exp.printStackTrace();
        }
        // Every event goes to Unity the same way. "data" holds a JSON string, not a nested object,
        // so the Unity side must parse twice. For example, onRewardedAdOpened("p1") sends
        // {"functionName":"onRewardedAdOpened","data":"{\"placementId\":\"p1\"}"}.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    /**
     * This function will be called when Rewarded Ad Close in mobile.
     *
     * @param placementId provide offerId
     */
    @Override
    public void onRewardedAdClosed(String placementId) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            job.put(PARAM_FUNCTION, "onRewardedAdClosed");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    /**
     * This function will be called when Rewarded Ad Available or Unavailable.
     *
     * @param placementId provide offerId
     * @param isAvailable true of false
     */
    @Override
    public void onRewardedAdAvailabilityChanged(String placementId, boolean isAvailable, SENError senError) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            dataJob.put("isAvailable", isAvailable);
            if (senError != null) {
                // The error is added only when present, so Unity must treat a missing "senError"
                // as success.
                dataJob.put("senError", senError.toJson());
            }
            job.put(PARAM_FUNCTION, "onRewardedAdAvailabilityChanged");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    /**
     * This function will be called when Rewarded Ad credited.
     *
     * @param placementId provide placementID
     * @param amount      amount value as String
     * @param unit        place where the amount user received
     * @param adId        show and click adId
     */
    @Override
    public void onRewardedAdRewarded(String placementId, String amount, String unit, String adId) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            // amount stays a JSON string, for example "amount":"10" rather than 10, so Unity must
            // convert it.
            dataJob.put("amount", amount);
            dataJob.put("unit", unit);
            dataJob.put("adId", adId);
            job.put(PARAM_FUNCTION, "onRewardedAdRewarded");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    /**
     * This function will be called when Rewarded Ad starts in mobile.
     *
     * @param placementId provide offerId
     */
    @Override
    public void onRewardedAdStarted(String placementId) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            job.put(PARAM_FUNCTION, "onRewardedAdStarted");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    /**
     * This function will be called when Rewarded Ad ends in mobile.
     *
     * @param placementId provide offerId
     */
    @Override
    public void onRewardedAdEnded(String placementId) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            job.put(PARAM_FUNCTION, "onRewardedAdEnded");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    @Override
    public void onRewardedAdShowFailed(String placementId, SENError senError) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            if (senError != null) {
                dataJob.put("senError", senError.toJson());
            }
            job.put(PARAM_FUNCTION, "onRewardedAdShowFailed");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    @Override
    public void onRewardedAdClicked(String placementId, String adId) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // putOpt skips a null name or value, so a null adId is left out of the data.
            dataJob.putOpt("placementId", placementId);
            dataJob.putOpt("adId", adId);
            job.put(PARAM_FUNCTION, "onRewardedAdClicked");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    /**
     * This function will be called when AppWall Ad credit.
     *
     * @param credits           actual credit that user have earned
     * @param totalCredits      total credits the user have till now from Offer Wall
     * @param totalCreditsFlag  flag to confirm that the rewards have been added or not
     * @return always false
     */
    @Override
    public boolean onAdWallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // The counts go as JSON numbers and the flag as a JSON boolean inside the data string,
            // for example {"credits":5,"totalCredits":20,"totalCreditsFlag":true}.
            dataJob.put("credits", credits);
            dataJob.put("totalCredits", totalCredits);
            dataJob.put("totalCreditsFlag", totalCreditsFlag);
            job.put(PARAM_FUNCTION, "onAdWallAdCredited");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
        // Always returns false, whether or not the message reached Unity.
        return false;
    }

    @Override
    public void onGetAdWallAdCreditsFailed(SENError senError) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            if (senError != null) {
                dataJob.put("senError", senError.toJson());
            }
            job.put(PARAM_FUNCTION, "onGetAdWallAdCreditsFailed");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    /**
     * This function will be called when AppWall Ad close after used.
     *
     * @param placementId provide placement Id
     */
    @Override
    public void onAdWallClosed(String placementId) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            job.put(PARAM_FUNCTION, "onAdWallClosed");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    /**
     * This function will be called when AppWall Ad available or not.
     *
     * @param placementId provide placement Id
     * @param isAvailable true or false
     */
    @Override
    public void onAdWallAvailabilityChanged(String placementId, boolean isAvailable, SENError senError) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            dataJob.put("isAvailable", isAvailable);
            if (senError != null) {
                dataJob.put("senError", senError.toJson());
            }
            job.put(PARAM_FUNCTION, "onAdWallAvailabilityChanged");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    /**
     * This function will be called when AppWall Ad opened.
     *
     * @param placementId provide placement Id
     */
    @Override
    public void onAdWallOpened(String placementId) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            job.put(PARAM_FUNCTION, "onAdWallOpened");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    @Override
    public void onAdWallShowFailed(String placementId, SENError senError) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // Key order does not matter to a JSON reader; this ends up with the same fields as the
            // other failure events.
            if (senError != null) {
                dataJob.put("senError", senError.toJson());
            }
            dataJob.put("placementId", placementId);
            job.put(PARAM_FUNCTION, "onAdWallShowFailed");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }


    /**
     * This function will be called when DALVEFEN reports an error log.
     *
     * @param tag     LOG tag
     * @param message LOG message
     */
    @Override
    public void onErrorCallback(String tag, String message) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // The tag sent is the one SEN supplied, not "UnityBridge".
            dataJob.put("tag", tag);
            dataJob.put("message", message);
            job.put(PARAM_FUNCTION, "onErrorCallback");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    /**
     * This function will be called when sdk successfully configure.
     *
     * @param revived true or false
     */
    @Override
    public void onInitSuccess(boolean revived) {
        JSONObject job = new JSONObject();
        try {
            SenLogger.e(TAG, "onInitSuccess Call Back");
            JSONObject dataJob = new JSONObject();
            dataJob.put("revived", revived);
            job.put(PARAM_FUNCTION, "onInitSuccess");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        // Logged outside the try, so the payload is logged even if building it failed.
        SenLogger.e(TAG, "onInitSuccess Call Back =" + job.toString());
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    /**
     * This function confirm that initialization getting failed.
     *
     * @param reason reason of DALVEFEN init failed
     */
    @Override
    public void onInitFailed(String reason) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("reason", reason);
            job.put(PARAM_FUNCTION, "onInitFailed");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    /**
     * This function will be called when ads SDK initializing process more than 15 secs
     */
    @Override
    public void onStillInProgressAfter15Secs() {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // Nothing is added, so Unity always receives "data":"{}" for this event.
            job.put(PARAM_FUNCTION, "onStillInProgressAfter15Secs");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    @Override
    public void onPlayIconAdDisplayed(String placementId) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            job.put(PARAM_FUNCTION, "onPlayIconAdDisplayed");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    @Override
    public void onPlayIconAdHided(String placementId) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            job.put(PARAM_FUNCTION, "onPlayIconAdHided");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    @Override
    public void onPlayIconAdAvailabilityChanged(String placementId, boolean isAvailable, SENError senError) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            dataJob.put("isAvailable", isAvailable);
            if (senError != null) {
                dataJob.put("senError", senError.toJson());
            }
            job.put(PARAM_FUNCTION, "onPlayIconAdAvailabilityChanged");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    @Override
    public void onPlayIconAdClicked(String placementId, String adId) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            dataJob.put("adId", adId);
            job.put(PARAM_FUNCTION, "onPlayIconAdClicked");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

    @Override
    public void onPlayIconAdDisplayFailed(String placementId, SENError senError) {
        JSONObject job = new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId", placementId);
            if (senError != null) {
                dataJob.put("senError", senError.toJson());
            }
            job.put(PARAM_FUNCTION, "onPlayIconAdDisplayFailed");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_RECEIVER_METHOD, job.toString());
    }

}
