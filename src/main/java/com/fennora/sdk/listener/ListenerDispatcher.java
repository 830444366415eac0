/*
 * Forwards SDK ad events (offer wall, play icon, rewarded and config init) to the application's
 * listeners on a background thread that runs its own Looper. Most callbacks first do any show
 * tracking or event logging on the caller's thread. They then copy the current listener field into
 * a final local and, if it is set, post a Runnable to the LooperThread's Handler, so app callbacks
 * run later and in the order they were posted. The context and adType set through setContext and
 * setPlacement are read by the show-tracking callbacks to get a uuid.
 */
package com.fennora.sdk.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennora.sdk.events.EventData;
import com.fennora.sdk.events.RewardedVideoEventsManager;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.AdUtils;
import com.fennora.sdk.sen.AdSdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenerDispatcher implements AdWallListener, ConfigInitializerListener
        , PlayIconAdListener, RewardedAdListener {
    private final String tag = "ListenersWrapper";
    private AdWallListener adWallListener;
    private RewardedAdListener rewardedAdListener;
    private PlayIconAdListener playIconAdListener;
    private ConfigInitializerListener configInitializerListener;
    /**
     * Created and started in the constructor, so every dispatcher instance owns one background
     * thread that delivers all of its listener callbacks.
     */
    private LooperThread looperThread;
    /**
     * Static, so a context set through any instance is shared by all instances. It is passed to
     * getUuid before each show is tracked.
     */
    private static Context context;

    /**
     * Type passed to getUuid when a rewarded ad opens; it stays 0 until setPlacement is called.
     */
    private int adType;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The thread starts before any listener is set, so events that fire before a setter call are
     * still tracked and logged but reach no app listener.
     */
    public ListenerDispatcher() {
        looperThread = new LooperThread();
        looperThread.start();
    }

    /**
     * Checks only that the listener and the thread exist; postToHandler waits for the Handler.
     */
    private boolean isReady(Object listener) {
        return listener != null && looperThread != null;
    }

    /**
     * A callback fired right after construction waits until the looper thread has created its
     * Handler.
     */
    private void postToHandler(Runnable runnable) {
        if (looperThread != null) {
            // getHandler can block the calling thread until the looper is ready; it returns null
            // if that wait is interrupted, and then the runnable is dropped without notice.
            Handler handler = looperThread.getHandler();
            if (handler != null)
                handler.post(runnable);
        }
    }

    /**
     * Owns a Looper and exposes the Handler bound to it, so every delivered callback runs on this
     * thread rather than on the caller's.
     */
    private class LooperThread extends Thread {
        private Handler handler;

        @Override
        public void run() {
            // Looper.prepare must come before new Handler(), because the no-argument Handler
            // constructor binds to the current thread's Looper and throws if there is none.
            Looper.prepare();
            // The handler is assigned and waiters are notified under this thread object's monitor,
            // which is the same monitor getHandler waits on, so a caller that checks before
            // assignment cannot miss the wakeup.
            synchronized (this) {
                handler = new Handler();
                notifyAll();
            }
            // Blocks here for the life of the thread, running posted runnables one at a time.
            Looper.loop();
        }

        public synchronized Handler getHandler() {
            // Looping instead of a single wait re-checks the handler after spurious wakeups.
            while (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return handler;
        }
    }
    // -------Listeners Setters-------

    public void setAdWallListener(AdWallListener listener) {
        // Setters are plain field writes; because each callback reads its field once into a local,
        // runnables posted before a listener is replaced still call the old one.
        this.adWallListener = listener;
    }

    public void setRewardedAdListener(RewardedAdListener listener) {
        this.rewardedAdListener = listener;
    }

    public void setPlayIconAdListener(PlayIconAdListener listener) {
        this.playIconAdListener = listener;
    }

    public void setConfigInitializerListener(ConfigInitializerListener listener) {
        this.configInitializerListener = listener;
    }
    // -------AdWallListener-------

    @Override
    public void onAdWallAvailabilityChanged(final String placementId, final boolean isAvailable, final SENError error) {
        String message = "onAdWallAvailabilityChanged(isAvailable: " + isAvailable + ")";
        if (error != null)
            message += ", error: " + error.getErrorMessage();

        // The event carries status as the string "true" or "false", and errorCode only when an
        // error is given, added to what buildEventData(false) returns; e.g. unavailable with error
        // code 2 adds "status":"false","errorCode":2. A JSONException is printed and the partly
        // filled data is still logged.
        JSONObject data = AdUtils.buildEventData(false);
        try {
            data.put("status", String.valueOf(isAvailable));
            if (error != null) {
                data.put("errorCode", error.getErrorCode());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventData eventData = new EventData(302, data);
        RewardedVideoEventsManager.getInstance().log(eventData);
        // Captured into a final local so the runnable uses the listener that was set when the
        // event fired.
        final AdWallListener listener = adWallListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onAdWallAvailabilityChanged(placementId, isAvailable, error);
                }
            });
        }
    }

    @Override
    public void onAdWallOpened(final String placementId) {
        // The offer wall callbacks pass 1 as the getUuid type; the show is tracked with result "1"
        // and an empty error code before the listener is notified.
        String uuid = AdUtils.getUuid(context, 1);
        AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "show",
                0, "1", "",-1);
        final AdWallListener listener = adWallListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onAdWallOpened(placementId);
                }
            });
        }
    }

    @Override
    public boolean onAdWallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        // Called directly on the caller's thread instead of posted, because the app's boolean
        // answer must be returned; it returns false when no listener is set.
        return adWallListener != null && adWallListener.onAdWallAdCredited(credits, totalCredits, totalCreditsFlag);
    }

    @Override
    public void onGetAdWallAdCreditsFailed(final SENError error) {
        final AdWallListener listener = adWallListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onGetAdWallAdCreditsFailed(error);
                }
            });
        }
    }

    @Override
    public void onAdWallClosed(final String placementId) {
        final AdWallListener listener = adWallListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onAdWallClosed(placementId);
                }
            });
        }
    }

    @Override
    public void onAdWallShowFailed(final String placementId, final SENError error) {
        // Same tracking as onAdWallOpened but with result "0" and the error code as a string;
        // error must be non-null, since getErrorCode is called before any check.
        String uuid = AdUtils.getUuid(context, 1);
        AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "show",
                0, "0", ""+error.getErrorCode(),-1);
        final AdWallListener listener = adWallListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onAdWallShowFailed(placementId, error);
                }
            });
        }
    }

    // -------ConfigInitializerListener-------

    @Override
    public void onInitSuccess(final boolean isCachedConfig) {
        // Config init callbacks do no tracking or logging; they only forward.
        final ConfigInitializerListener listener = configInitializerListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onInitSuccess(isCachedConfig);
                }
            });
        }
    }

    @Override
    public void onInitFailed(final String message) {
        final ConfigInitializerListener listener = configInitializerListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onInitFailed(message);
                }
            });
        }
    }

    @Override
    public void onStillInProgressAfter15Secs() {
        final ConfigInitializerListener listener = configInitializerListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onStillInProgressAfter15Secs();
                }
            });
        }
    }

    // -------PlayIconAdListener-------


    @Override
    public void onPlayIconAdDisplayed(final String placementId) {
        // The play icon callbacks pass 2 as the getUuid type; tracking matches the offer wall's
        // successful show.
        String uuid = AdUtils.getUuid(context, 2);
        AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "show",
                0, "1", "",-1);
        final PlayIconAdListener listener = playIconAdListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayIconAdDisplayed(placementId);
                }
            });
        }
    }

    @Override
    public void onPlayIconAdHided(final String placementId) {
        // Hide, availability and click events for the play icon are only forwarded, with no
        // tracking.
        final PlayIconAdListener listener = playIconAdListener;
        if (isReady(listener)) {

            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayIconAdHided(placementId);
                }
            });
        }
    }

    @Override
    public void onPlayIconAdAvailabilityChanged(final String placementId, final boolean isAvailable, final SENError error) {
        final PlayIconAdListener listener = playIconAdListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayIconAdAvailabilityChanged(placementId, isAvailable, error);
                }
            });
        }
    }

    @Override
    public void onPlayIconAdDisplayFailed(final String placementId, final SENError error) {
        // Failure tracking uses result "0" and the error code as a string; error must be non-null
        // here.
        String uuid = AdUtils.getUuid(context, 2);
        AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "show",
                0, "0", ""+error.getErrorCode(),-1);
        final PlayIconAdListener listener = playIconAdListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayIconAdDisplayFailed(placementId, error);
                }
            });
        }
    }

    @Override
    public void onPlayIconAdClicked(final String placementId, final String creativeid) {
        final PlayIconAdListener listener = playIconAdListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayIconAdClicked(placementId, creativeid);
                }
            });
        }
    }

    // -------RewardedAdListener-------

    @Override
    public void onRewardedAdStarted(final String placementId) {
        // Started, closed, availability, clicked and ended rewarded events are only forwarded.
        final RewardedAdListener listener = rewardedAdListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdStarted(placementId);
                }
            });
        }
    }

    @Override
    public void onRewardedAdOpened(final String placementId) {
        // Uses the adType field instead of a fixed format type like the other ad types.
        String uuid = AdUtils.getUuid(context, adType);
        // Tracked as a successful show, result "1", like the other opened and displayed callbacks.
        AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "show",
                0, "1", "",-1);
        final RewardedAdListener listener = rewardedAdListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdOpened(placementId);
                }
            });
        }
    }

    @Override
    public void onRewardedAdClosed(final String placementId) {
        final RewardedAdListener listener = rewardedAdListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdClosed(placementId);
                }
            });
        }
    }

    @Override
    public void onRewardedAdAvailabilityChanged(final String placementId, final boolean isAvailable, final SENError error) {
        final RewardedAdListener listener = rewardedAdListener;
        if (isReady(listener)) {

            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdAvailabilityChanged(placementId, isAvailable, error);
                }
            });
        }
    }

    @Override
    public void onRewardedAdRewarded(final String placementId, final String currencyName, final String amount, final String offerId) {
        // markEarned runs when the config is ready, whether or not a rewarded listener is set.
        if (AdSdkManager.getInstance().isConfigReady()){
            // Runs on the caller's thread before the listener's runnable is posted.
            AdSdkManager.getInstance().markEarned(placementId,offerId);
        }
        final RewardedAdListener listener = rewardedAdListener;
        if (isReady(listener)) {

            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdRewarded(placementId, currencyName, amount, offerId);
                }
            });
        }
    }

    @Override
    public void onRewardedAdShowFailed(final String placementId, final SENError error) {
        // Uses the fixed type 0 here, not the adType field that onRewardedAdOpened uses.
        String uuid = AdUtils.getUuid(context, 0);
        AdSdkManager.getInstance().trackPlacementEvent(placementId, uuid, "show",
                0, "0", ""+error.getErrorCode(),-1);
        //上报事件
        JSONObject data = AdUtils.buildEventData(true);

        try {
            data.put("status", "false");
            // reason 1 is added only for code 524 (ERROR_REACHED_CAP_LIMIT_PER_PLACEMENT): 524
            // gives "status":"false","reason":1,"errorCode":524, while 509 gives only
            // "status":"false","errorCode":509.
            if (error.getErrorCode() == SENError.ERROR_REACHED_CAP_LIMIT_PER_PLACEMENT) {
                data.put("reason", 1);
            }
            data.put("errorCode", error.getErrorCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is logged before delivery, whether or not a rewarded listener is set.
        EventData eventData = new EventData(17, data);
        RewardedVideoEventsManager.getInstance().log(eventData);

        final RewardedAdListener listener = rewardedAdListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdShowFailed(placementId, error);
                }
            });

        }
    }

    @Override
    public void onRewardedAdClicked(final String placementId, final String creativeid) {
        final RewardedAdListener listener = rewardedAdListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdClicked(placementId, creativeid);
                }
            });
        }
    }

    @Override
    public void onRewardedAdEnded(final String placementId) {
        final RewardedAdListener listener = rewardedAdListener;
        if (isReady(listener)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdEnded(placementId);
                }
            });
        }
    }

    /**
     * Stores only the type that onRewardedAdOpened passes to getUuid; no placement id is kept.
     */
    public void setPlacement(int adType) {
        this.adType = adType;
    }
}
