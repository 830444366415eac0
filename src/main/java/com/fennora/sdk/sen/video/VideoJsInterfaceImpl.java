/*
 * Turns calls from the rewarded-video page into actions on the container activity and reports to
 * the shared AdSdkManager. The constructor copies the ad's identifiers, notes whether the video
 * URL is remote and starts the clock used for start latency. onStart shows the ad views and
 * endcard and reports start and impression. onProgress drives the close countdown and, at the end,
 * fires the end notice, grants the reward and shows the endcard or closes; doDownloadAction
 * reports a click. The activity is held weakly and rechecked before use.
 */
package com.fennora.sdk.sen.video;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.model.ClickInfo;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.AdSdkManager;
import com.fennora.sdk.utils.PingUtil;
import com.fennora.sdk.utils.EventTracker;

import java.lang.ref.WeakReference;

public class VideoJsInterfaceImpl extends VideoJsInterfaceBase {
    private final String logTag = "VideoJSInterface";
    /**
     * A weak reference does not keep the activity alive, so bridge calls after it is collected
     * skip the activity steps.
     */
    private WeakReference<WebViewContainerActivity> activityRef;
    private String placementId;
    private String currencyUnit;
    private String currencyAmount;
    private String campaignId;
    private String offerId;
    private String impressionUrl;
    private String clickUrl;
    private String appstoreUrl;
    private int progress = 0;
    private boolean finishReported = false;
    /**
     * Set once the end is reached; it stops the end actions repeating and is sent with the click
     * report.
     */
    private boolean completed = false;
    private int finishMode = 1;
    private String oldSessionId;
    private String newSessionId;
    private long startTime;
    private int showType;
    private int videoType;
    private boolean httpUrl;
    private long loadTime;

    public VideoJsInterfaceImpl(WebViewContainerActivity activity, String placementId, String currencyUnit,
                                String currencyAmount, String campaignId, String clickUrl, String appstoreUrl, String impressionUrl,
                                String offerId, String newSessionId, String oldSessionId, String videoUrl, int showType,
                                int videoType, int ifShowEndcard, long latency) {
        this.activityRef = new WeakReference<>(activity);
        this.placementId = placementId;
        this.currencyUnit = currencyUnit;
        this.currencyAmount = currencyAmount;
        this.campaignId = campaignId;
        this.offerId = offerId;
        this.clickUrl = clickUrl;
        this.appstoreUrl = appstoreUrl;
        this.impressionUrl = impressionUrl;
        this.newSessionId = newSessionId;
        this.oldSessionId = oldSessionId;
        // videoUrl must be non-null. Any URL starting with "http", https included, is reported as
        // remote in trackRewardedImpression.
        if (videoUrl.startsWith("http")) {
            httpUrl = true;
        } else {
            httpUrl = false;
        }
        this.startTime = System.currentTimeMillis();
        this.showType = showType;
        this.videoType = videoType;
        // An ifShowEndcard of 1 shows the endcard at the end. Any other value closes the activity.
        this.finishMode = ifShowEndcard;
        this.loadTime = latency;

        if (activityRef != null && activityRef.get() != null) {
            // Logs the start of the measured interval with zero cost; a null campaignId is sent as
            // "null".
            EventTracker.getInstance(activityRef.get()).trackApiCost("VideoStartCostTime_Begin", 0L, "" + campaignId);
        }
    }

    @JavascriptInterface
    public void onInit(String playMode) {
        // playMode is ignored; only the opened notice is sent.
        AdSdkManager.getInstance().notifyRewardedAdOpened(placementId, showType);
    }

    @JavascriptInterface
    public void onStart(String callback) {


        AdSdkManager.saveLastCampaignId(activityRef.get(), campaignId);

        // Each call rechecks the reference, since the activity may be collected between steps.
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().showAdViews();
        }
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().stopCountdown();
        }
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().showEndcard(true);
        }

        if (activityRef != null && activityRef.get() != null) {
            // Elapsed time since construction, the same span sent with the impression below.
            EventTracker.getInstance(activityRef.get()).trackApiCost("VideoStartCostTime_Suc", System.currentTimeMillis() - startTime, "" + campaignId);

        }
        AdSdkManager.getInstance().notifyRewardedAdStarted(placementId);
        AdSdkManager.getInstance().trackRewardedImpression(placementId, campaignId, offerId, impressionUrl, "2", System.currentTimeMillis() - startTime, httpUrl, false, showType, videoType, newSessionId, oldSessionId, PingUtil.getSenPing(), PingUtil.getPingStatus(), loadTime,"","","");

    }

    @JavascriptInterface
    public void onStop(String data) {

    }

    @JavascriptInterface
    public void onError() {
        // The activity learns the ad finished before the finish is reported.
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().onAdFinished();
        }
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().reportFinish();
        }
    }

    @JavascriptInterface
    public void onProgress(final int progress, final int remaining) {
        // The countdown gets remaining minus progress: progress 5 with remaining 30 starts a 25
        // countdown.
        this.progress = progress;
        if (activityRef != null && activityRef.get() != null) {
            if (!activityRef.get().isFinishing()) {
                if (remaining > 1) {
                    activityRef.get().startCloseCountdown(remaining - progress);
                }
            }
        }
        // finishReported makes notifyRewardedAdEnded fire once even though progress events keep
        // coming. If remaining is 1 or less, the end is never reached.
        if (remaining > 1 && (progress + 1) >= remaining && !finishReported) {
            finishReported = true;
            AdSdkManager.getInstance().notifyRewardedAdEnded(placementId);
        }
        // With remaining 30, progress 29 meets 29 + 1 >= 30. completed is set even if the activity
        // is gone, so later events do nothing.
        if ((progress + 1) >= remaining && remaining > 1) {

            if (activityRef != null && activityRef.get() != null) {
                if (!completed) {
                    if (!activityRef.get().isFinishing()) {
                        activityRef.get().setRewardReached(true);
                        // The reward is granted and the close button hidden before the endcard
                        // shows or the activity closes.
                        activityRef.get().toggleCloseButton(false);
                        if (finishMode == 1) {
                            activityRef.get().showEndcard(false);
                        } else {
                            activityRef.get().reportCloseClick();
                            activityRef.get().finish();
                        }
                    }
                }
            }
            completed = true;
        }
    }

    @JavascriptInterface
    public void doCloseAction() {

    }

    @JavascriptInterface
    public void doDownloadAction() {
        // Stays empty when the activity is gone or finishing.
        String sessionId = "";
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            sessionId = activityRef.get().getAdSessionId();
        }

        String costValue = "";
        ClickInfo adInfo = null;
        // instanceof is false for null, so a collected activity leaves costValue empty and adInfo
        // null.
        if (activityRef.get() instanceof WebViewContainerActivity) {
            WebViewContainerActivity wca = activityRef.get();
            costValue = String.valueOf(wca.getCostValue());
            adInfo = wca.buildAdInfo();
        }

        // completed tells the click report whether the video had reached its end.
        AdSdkManager.getInstance().notifyRewardedAdClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "2", sessionId, "2", false, showType, newSessionId, oldSessionId, completed, costValue, adInfo);
    }

    @JavascriptInterface
    public void doEvent(String eventJson) {
        if (!TextUtils.isEmpty(eventJson)) {

        }
    }

    @JavascriptInterface
    public void doLog(String msg) {

    }
}
