/*
 * Represents one offer in a rotation: it holds the offer data, an optional locally cached
 * resource, a lifecycle state, a per-instance show counter with a daily limit, and ready and
 * paused flags set by other code. isCached checks whether the cached file for the offer's type
 * exists and the offer is not capped, and show uses it to choose between a local file and the
 * online URL. show gates on a campaign cap for appwall shows and on a placement time for other
 * shows, records the click, pauses downloads, counts the show, and opens the page that matches the
 * offer type. Finally it marks the instance capped once its counter reaches the limit. setOffer
 * must be called before show, which reads the offer without a null check.
 */
package com.fennora.sdk.offer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.fennora.sdk.AnalyticsHelper;
import com.fennora.sdk.retry.DownloadManager;
import com.fennora.sdk.model.CachedOffer;
import com.fennora.sdk.sen.AdActionHelper;
import com.fennora.sdk.sen.AdSdkManager;
import com.fennora.sdk.sen.AdUtils;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.ige.IgeJsInterface;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.WebSdkManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SmartOffer {

    private static final String TAG = "OfferSmash";

    /**
     * Each state carries a fixed integer code from getValue; the codes jump from 5 to 9.
     */
    public enum State {
        NOT_INITIATED(0),
        INIT_FAILED(1),
        INITIATED(2),
        AVAILABLE(3),
        NOT_AVAILABLE(4),
        UNZIP_FAIL(5),
        CAPPED_PER_DAY(9);

        private int mValue;

        State(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public String name;
    public int index;
    /**
     * Stays 99 when the constructor gets a value of zero or less.
     */
    private int maxAdsPerDay = 99;
    /**
     * Counts shows of this instance only; the stored per-campaign count is kept separately by
     * incrementImpressions.
     */
    public int impressionCount;
    public State state;

    private boolean ready = false;
    private boolean paused = false;

    protected OfferBean offer;
    protected CachedOffer cacheResource;

    /**
     * Set to the current time on each show and passed to the opened page as the click time.
     */
    private long lastClickTime = 0;

    public boolean isCapped() {
        return state == State.CAPPED_PER_DAY;
    }

    public boolean isCached() {
        boolean isCached = false;
        // Without both a cache record and an offer, nothing counts as cached.
        if (cacheResource != null && offer != null) {
            String indexUrl = "";
            // Type 1 caches a zip whose extracted folder holds index.html, so a cache path
            // "a/b.zip" becomes "a/b/index.html". Types 2 and 4, and type 3 with igeVideoType 1,
            // use the cache path directly. Any other type leaves the path empty and counts as not
            // cached.
            if (offer.getOfferType() == 1) {
                indexUrl = cacheResource.getCachePath().replace(".zip", "") + "/index.html";
            } else if (offer.getOfferType() == 2) {
                indexUrl = cacheResource.getCachePath();
            } else if (offer.getOfferType() == 4) {
                indexUrl = cacheResource.getCachePath();
            } else if (offer.getOfferType() == 3 && offer.getIgeVideoType() == 1) {
                indexUrl = cacheResource.getCachePath();
            }
            if (!TextUtils.isEmpty(indexUrl) && new File(indexUrl).exists()) {
                isCached = true;
            }
        }
        // A capped instance reports not cached even when the file exists, so show then falls back
        // to the online URL.
        return !isCapped() && isCached;
    }

    /**
     * Counts the show in memory and in the campaign's show count that the cap checks read.
     */
    private void incrementImpressions(Context context, String placementId, boolean fromAppwall) {
        this.impressionCount++;
        // The count is read with a default of 0 and written back plus one, so the first show of a
        // campaign stores 1.
        String key = AdActionHelper.buildKey("CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER", offer.getCampaignid());
        AdUtils.putInt(context, key, AdUtils.getInt(context, key, 0) + 1);
    }

    public SmartOffer(int maxAdsPerDay) {
        this.index = 0;
        this.impressionCount = 0;
        this.state = State.NOT_INITIATED;
        // Non-positive limits are logged and ignored rather than rejected.
        if (maxAdsPerDay > 0) {
            this.maxAdsPerDay = maxAdsPerDay;
        } else {
            SenLogger.d(TAG, "mMaxAdsPerDay is INVALID =" + maxAdsPerDay);
        }
    }

    public void show(Activity activity, String placementId, boolean fromAppwall, String adCurrencyUnit, int pointX, int pointY, int video_type, int showType) {
        // 先检查cap，在下发的情况下才走这个代码流程
        if (fromAppwall && AdActionHelper.getCampaignCapStatus(activity, offer.getCampaignid() + "", getMaxAdsPerDay()) != AdActionHelper.CapStatus.NOT_CAPPED) {
            SenLogger.e(TAG, "Ad " + offer.getCampaignid() + " is OVER CAP LIMIT! max=" + getMaxAdsPerDay());
            return;
        }
        // Non-appwall shows are checked only once the config is ready: if the last show time
        // stored for the placement is earlier than now, the show is refused.
        if (AdSdkManager.getInstance().isConfigReady() && !fromAppwall && AdSdkManager.getInstance().getLastShowTime(placementId) < System.currentTimeMillis()) {
            SenLogger.e(TAG, "placementId " + placementId + " is Time Over! ");
            return;
        }

        // A fresh session id is stored on the offer for each show; the type 3 and 4 parameters
        // pass it as sessionid and pass the request id as old_sessionid.
        String newSessionId = UUID.randomUUID().toString();
        offer.setNewSessionId(newSessionId);
        SenLogger.d(TAG, "   newSessionId   " + newSessionId + "  getReq_id  " + offer.getReq_id());

        lastClickTime = System.currentTimeMillis();
        SenLogger.d(" kmx ", " click time  " + lastClickTime);
        // 在下发情况下，需要在点击统计的时间戳放到sdk的缓存中；保存ad展示行为，包括请求次数、展示次数等
        if (fromAppwall && (offer.getOfferType() != 4)) {
        }else{
            AdSdkManager.getInstance().saveLastCampaignId(activity, offer.getCampaignid());
            SenLogger.d(TAG, "   saveShowCampaignIds  " + offer.getCampaignid() + " ");
        }
        if (fromAppwall) {
            EventTracker.getInstance(activity).trackAppwallClickEvent(placementId, AdUtils.getUuid(activity, showType), newSessionId);
        }
        SenLogger.d("DataBaseStorage", "click offer pauseAll down== ");
        // All downloads are paused before the ad page opens.
        DownloadManager.getInstance().pauseAll();
        // The show is counted before dispatch, but the state is only updated at the end, so this
        // show's count does not yet affect the isCached checks below.
        incrementImpressions(activity, placementId, fromAppwall);
        if (offer.getOfferType() == 1) {
            if (cacheResource != null && isCached()) {
                String indexUrl = cacheResource.getCachePath().replace(".zip", "") + "/index.html";
                SenLogger.d(TAG, "IVE offline indexUrl=" + indexUrl);
                WebViewContainerActivity.startIvePage(activity, placementId, "file:///" + indexUrl, offer, adCurrencyUnit, pointX, pointY, video_type, showType, lastClickTime);
            } else {
                String indexUrl = offer.getOnlineUrl();
                SenLogger.d(TAG, "IVE online indexUrl=" + indexUrl);
                WebViewContainerActivity.startIvePage(activity, placementId, indexUrl, offer, adCurrencyUnit, pointX, pointY, video_type, showType, lastClickTime);
            }
        } else if (offer.getOfferType() == 2) {
            if (cacheResource != null && isCached()) {
                // Video offers are cached as a single file, so the cache path is the page itself.
                String indexUrl = cacheResource.getCachePath();
                SenLogger.d(TAG, "Video offline indexUrl=" + indexUrl);
                WebViewContainerActivity.startVideoPage(activity, placementId, "file:///" + indexUrl, offer, adCurrencyUnit, pointX, pointY, video_type, showType, -1, lastClickTime);
            } else {
                SenLogger.d(TAG, "cacheResouceBean=" + (cacheResource == null));
                String indexUrl = offer.getOnlineUrl();
                SenLogger.d(TAG, "VIDEO online indexUrl=" + indexUrl);
                WebViewContainerActivity.startVideoPage(activity, placementId, indexUrl, offer, adCurrencyUnit, pointX, pointY, video_type, showType, -1, lastClickTime);
            }
        } else if (offer.getOfferType() == 3 || offer.getOfferType() == 4) {
            String adPkg = offer.getAdPkg();
            // The config and offer config are read without guards here; only the download text
            // below has a fallback, "Download".
            String privacy_url = AdSdkManager.getInstance().getConfig().getOfferConfig().getPrivacyUrl();
            Map<String, Object> params = new HashMap<>();
            params.put("showType", showType);
            params.put("gameName", offer.getWallTitle());
            params.put("gameInfo", offer.getEndcardDes());
            params.put("iconUrl", offer.getWallIcon());
            params.put("gameScore", offer.getWallRate());
            params.put("coverUrl", offer.getWallCover());
            params.put("wallDownloads", offer.getWallDownloads());
            params.put("clickUrl", offer.getAdClickUrl());
            params.put("placementId", placementId);
            String gameDownStr;
            try {
                gameDownStr = AdSdkManager.getInstance().getConfig().getOfferConfig().getDownloadText();
            } catch (Exception e) {
                e.printStackTrace();
                gameDownStr = "Download";
            }
            params.put("gameDownStr", gameDownStr);
            params.put("appstore_url", offer.getAppstore_url());
            params.put("paidCountTime", offer.getPaidCountTime());
            params.put("campaignid", offer.getCampaignid());
            params.put("offerid", offer.getOfferid());
            params.put("sessionid", offer.getNewSessionId());
            params.put("old_sessionid", offer.getReq_id());
            params.put("amount", offer.getAdCurrencyAmount());
            params.put("unit", offer.getAdCurrencyUnit());
            params.put("amountUrl", "");
            String cta_color = AdSdkManager.getInstance().getConfig().getOfferConfig().getTransBgColor();
            // An empty config color falls back to "#FFCD00"; Color.parseColor throws
            // IllegalArgumentException for a value it cannot parse, which ends the show after it
            // was already counted.
            params.put("mask", Color.parseColor(TextUtils.isEmpty(cta_color) ? "#FFCD00" : cta_color));
            params.put("privacyUrl", privacy_url);
            params.put("pointx", pointX);
            params.put("pointy", pointY);
            params.put("gaid", AnalyticsHelper.getInstance().getValue("gaid"));
            params.put("webviewVersion", AnalyticsHelper.getInstance().getValue("webview_version"));
            params.put("key_enddownbtntext", offer.getEndDownBtnText());
            params.put("key_enddownbtnbgcolor", offer.getEndDownBtnBgColor());
            params.put("key_endshoppic", offer.getEndShopPic());
            params.put("key_enddownbtntextcolor", offer.getEndDownBtnTextColor());
            params.put("key_enddownbtnedgecolor", offer.getEndDownBtnEdgeColor());

            params.put("key_endcardurl", offer.getEndcardUrl());
            params.put("key_endcardid", offer.getEndcardId());
            params.put("key_endcardmd5", offer.getEndcardMd5());
            params.put("ige_add_params", offer.getIgeAddParams());
            params.put("onlineUrl", offer.getOnlineUrl());
            params.put("amountIcon", adCurrencyUnit);
            params.put("pointx", pointX);
            params.put("pointy", pointY);
            // The map always sends video_type 1, while the caller's video_type goes to openWebview
            // as a separate argument.
            params.put("video_type", 1);
            params.put("clickTime", lastClickTime);
            WebSdkManager.openWebview(activity, adPkg, video_type, offer, offer.getOriType(), "SEN", offer.getTrailTime() + "", new IgeJsInterface(activity, placementId, offer, showType, 1), params);
        }


        // With a limit of 3, the third show brings the count to 3 and marks this instance capped,
        // after which isCached returns false.
        if (this.impressionCount >= this.maxAdsPerDay) {
            setState(State.CAPPED_PER_DAY);
        }
    }

    public String getName() {
        return this.name;
    }

    public int getMaxAdsPerDay() {
        return maxAdsPerDay;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Synchronized, and it logs only on an actual change; setting the same state twice does
     * nothing.
     */
    public synchronized void setState(State state) {
        if (this.state != state) {
            this.state = state;
            SenLogger.d(TAG, "Smart Loading - " + this.name + " state changed to " + state.toString());
        }
    }

    public OfferBean getOffer() {
        return offer;
    }

    public void setOffer(OfferBean offerBean) {
        this.offer = offerBean;
    }

    public CachedOffer getCacheResource() {
        return cacheResource;
    }

    public void setCacheResource(CachedOffer cachedOfferResource) {
        this.cacheResource = cachedOfferResource;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
