/*
 * Holds the click details of one ad, captured when the end card is built, and turns the page's
 * download() call into AdSdkManager.notifyRewardedAdClicked. Only trailEnd can change after
 * construction. The owning screen refreshes trailEnd right before the page is shown, so the report
 * carries the reward state current at that moment.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.model.ClickInfo;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.activity.WebviewActivity;

/**
 * Bridge "EndcardJsInterface" of the end card page shown after an IGE ad: its download button
 * calls download(), which reports and opens the click like the screen's other download buttons.
 */
public class EndCardBridge {
    private static final String TAG = "EndCardBridge";
    private final Activity activity;
    private final String clickUrl;
    private final String appstoreUrl;
    private final String placementId;
    private final String campaignId;
    private final String offerId;
    private final String jumpUrl;
    private final String placementType;
    private final boolean addIgeStatus;
    private final int showType;
    private final int videoType;
    private final String sessionId;
    private final String oldSessionId;
    /**
     * Set from the container's reward state at creation and again through setTrailEnd when the end
     * card is shown.
     */
    private boolean trailEnd;

    public EndCardBridge(Activity activity, String clickUrl, String appstoreUrl, String placementId, String campaignId, String offerId,
                         String jumpUrl, String placementType, boolean addIgeStatus, int showType, int videoType, String sessionId,
                         String oldSessionId, boolean trailEnd) {
        this.activity = activity;
        this.clickUrl = clickUrl;
        this.appstoreUrl = appstoreUrl;
        this.placementId = placementId;
        this.campaignId = campaignId;
        this.offerId = offerId;
        this.jumpUrl = jumpUrl;
        this.placementType = placementType;
        this.addIgeStatus = addIgeStatus;
        this.showType = showType;
        this.videoType = videoType;
        this.sessionId = sessionId;
        this.oldSessionId = oldSessionId;
        this.trailEnd = trailEnd;
    }

    public void setTrailEnd(boolean trailEnd) {
        this.trailEnd = trailEnd;
    }

    /**
     * The page calls this on a WebView thread, not the UI thread, hence the runOnUiThread hop.
     * Every call sends a new click report, since repeated taps are not filtered.
     */
    @JavascriptInterface
    public void download() {
        SenLogger.d(TAG, "endcard download " + placementId + " " + campaignId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Defaults come from the constructor. A WebviewActivity host replaces the store
                // URL and adds its current cost and click info; any other host leaves cost as ""
                // and clickInfo null.
                String storeUrl = jumpUrl;
                String cost = "";
                ClickInfo clickInfo = null;
                if (activity instanceof WebviewActivity) {
                    WebviewActivity screen = (WebviewActivity) activity;
                    storeUrl = screen.getJumpUrl();
                    cost = "" + screen.getCurrentCost();
                    clickInfo = screen.buildReportBean();
                }
                AdSdkManager.getInstance().notifyRewardedAdClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "3",
                        storeUrl, placementType, addIgeStatus, showType, sessionId, oldSessionId, trailEnd, cost, clickInfo);
            }
        });
    }
}
