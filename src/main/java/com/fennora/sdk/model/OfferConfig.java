/*
 * Mutable settings holder created around a fixed VideoPlayerConfig and then filled field by field
 * through setters. Every field starts at a default, so any key the parser never sets keeps that
 * value. Many getters bear names unlike their fields, so the comments on them say which field they
 * return. Numeric values such as storeReward or headVideo stay strings that callers must parse,
 * and lists are held by reference.
 */
package com.fennora.sdk.model;

import com.fennora.sdk.sen.video.VideoPlayerConfig;

import java.util.ArrayList;

/**
 * The ad-delivery settings of the config ("data" object), filled by OfferParser.
 */
public class OfferConfig {
    /**
     * Fixed at construction with no setter, so one instance always refers to the same player
     * config.
     */
    private VideoPlayerConfig playerConfig;

    private long playIconTime = 2000; //playicon_time, ms
    /**
     * Kept as text; 7 * 24 * 60 * 60 evaluates to "604800", the seconds in seven days.
     */
    private String imageExpiryTime = "" + 7 * 24 * 60 * 60; //s
    private int configCacheTtl = 4; //config_pred, h
    private int cacheSize = 20;
    private int defaultLimit;
    private double offerCacheTtl;
    private int impressionFrequency = 20; //imp_freq
    private float impressionUnit;
    private boolean initSwitchOn;
    private String tgaKey;
    private String adUrl;
    private String crashUrl;
    private String dataUrl;
    private String tSwitchType = "1";
    private boolean display = true; //is_display
    private boolean reportDataSwitch = true;
    private int endCloseTime = 1; //s
    private String materialUrl;
    private String templateUrl;
    private int adInvalidTime = 60 * 60; //s
    private String privacyText;
    private String anaPattern;
    private int timeoutLength = 8; //s

    private String storeReward = "30";
    private int storePlayIcon = 1;
    private int storePlayBanner = 1;
    private String controlLimit = "0";
    private String headVideo = "10";

    private int playIconInterval = 60; //s
    private int playBannerInterval = 10;
    private int appWallInterval = 20;
    private int rewardInterval = 5;
    private int retryRequest;

    private CommentBean comment;
    private String plText;

    private int cutscenesType;
    private String backColor = "#FFCD00";
    private String loadColor = "#FA0460";
    private String loadTextColor = "#FFFFFF";
    private String loadBorderColor = "#FFFFFF";

    private ArrayList<Double> cNodes;
    private ArrayList<String> dUrls;
    private int pingCount = 4;
    private int scheduleCycle = 5 * 60; //s

    private int adType;
    private boolean showPlus;

    /**
     * Only playerConfig is required; every other value keeps its default until its setter runs.
     */
    public OfferConfig(VideoPlayerConfig playerConfig) {
        this.playerConfig = playerConfig;
    }

    public VideoPlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    public void setPlayIconTime(long playIconTime) {
        this.playIconTime = playIconTime;
    }

    /**
     * Returns playIconTime, the playicon_time value in ms, 2000 unless set.
     */
    public long getValidImpDuration() {
        return playIconTime;
    }

    public void setImageExpiryTime(String imageExpiryTime) {
        this.imageExpiryTime = imageExpiryTime;
    }

    /**
     * Returns imageExpiryTime as text, "604800" seconds by default.
     */
    public String getBannerCacheTime() {
        return imageExpiryTime;
    }

    public void setConfigCacheTtl(int configCacheTtl) {
        this.configCacheTtl = configCacheTtl;
    }

    /**
     * Returns config_pred in hours, 4 by default.
     */
    public int getCacheHours() {
        return configCacheTtl;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * Returns cacheSize, 20 unless setCacheSize ran.
     */
    public int getPlayIconCacheCount() {
        return cacheSize;
    }

    public void setDefaultLimit(int defaultLimit) {
        this.defaultLimit = defaultLimit;
    }

    public void setOfferCacheTtl(double offerCacheTtl) {
        this.offerCacheTtl = offerCacheTtl;
    }

    public void setImpressionFrequency(int impressionFrequency) {
        this.impressionFrequency = impressionFrequency;
    }

    /**
     * Returns impressionFrequency (imp_freq), 20 by default.
     */
    public int getCacheDays() {
        return impressionFrequency;
    }

    public void setImpressionUnit(float impressionUnit) {
        this.impressionUnit = impressionUnit;
    }

    public void setInitSwitchOn(boolean initSwitchOn) {
        this.initSwitchOn = initSwitchOn;
    }

    public void setTgaKey(String tgaKey) {
        this.tgaKey = tgaKey;
    }

    /**
     * Returns tgaKey, null until setTgaKey runs.
     */
    public String getAppId() {
        return tgaKey;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setCrashUrl(String crashUrl) {
        this.crashUrl = crashUrl;
    }

    public String getCrashUrl() {
        return crashUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setTSwitchType(String tSwitchType) {
        this.tSwitchType = tSwitchType;
    }

    /**
     * Returns tSwitchType, the text "1" by default.
     */
    public String getStatus() {
        return tSwitchType;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    /**
     * Returns the is_display flag, true by default.
     */
    public boolean isApiCostTrackingEnabled() {
        return display;
    }

    public void setReportDataSwitch(boolean reportDataSwitch) {
        this.reportDataSwitch = reportDataSwitch;
    }

    /**
     * Returns reportDataSwitch, true by default.
     */
    public boolean isDeviceReportEnabled() {
        return reportDataSwitch;
    }

    public void setEndCloseTime(int endCloseTime) {
        this.endCloseTime = endCloseTime;
    }

    /**
     * Returns endCloseTime in seconds, 1 by default.
     */
    public int getEndCardCloseDelay() {
        return endCloseTime;
    }

    public void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }

    /**
     * Returns materialUrl as set by setMaterialUrl, null until then.
     */
    public String getVersion() {
        return materialUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    /**
     * Returns templateUrl, null until set.
     */
    public String getEndcardBaseUrl() {
        return templateUrl;
    }

    public void setAdInvalidTime(int adInvalidTime) {
        this.adInvalidTime = adInvalidTime;
    }

    /**
     * Returns adInvalidTime in seconds; the default 60 * 60 is 3600, one hour.
     */
    public int getRefreshInterval() {
        return adInvalidTime;
    }

    public void setPrivacyText(String privacyText) {
        this.privacyText = privacyText;
    }

    /**
     * Returns privacyText as set.
     */
    public String getPrivacyUrl() {
        return privacyText;
    }

    public void setAnaPattern(String anaPattern) {
        this.anaPattern = anaPattern;
    }

    /**
     * Returns anaPattern unchanged; nothing here compiles it or checks it as a pattern.
     */
    public String getFgeVersionPattern() {
        return anaPattern;
    }

    public void setTimeoutLength(int timeoutLength) {
        this.timeoutLength = timeoutLength;
    }

    /**
     * Returns timeoutLength in seconds, 8 by default.
     */
    public int getNoAdTimeout() {
        return timeoutLength;
    }

    public void setStoreReward(String storeReward) {
        this.storeReward = storeReward;
    }

    /**
     * Returns storeReward as text, "30" by default; callers must parse it, and a non-numeric value
     * is not rejected here.
     */
    public String getOfferCacheSize() {
        return storeReward;
    }

    public void setStorePlayIcon(int storePlayIcon) {
        this.storePlayIcon = storePlayIcon;
    }

    /**
     * Returns storePlayIcon, 1 by default.
     */
    public int getExemptOfferLimit() {
        return storePlayIcon;
    }

    public void setStorePlayBanner(int storePlayBanner) {
        this.storePlayBanner = storePlayBanner;
    }

    public void setControlLimit(String controlLimit) {
        this.controlLimit = controlLimit;
    }

    /**
     * Returns controlLimit as text, "0" by default.
     */
    public String getReservedCacheSize() {
        return controlLimit;
    }

    public void setHeadVideo(String headVideo) {
        this.headVideo = headVideo;
    }

    /**
     * Returns headVideo as text, "10" by default.
     */
    public String getLeadVideoCacheSize() {
        return headVideo;
    }

    public void setPlayIconInterval(int playIconInterval) {
        this.playIconInterval = playIconInterval;
    }

    /**
     * In seconds per the field note, 60 by default.
     */
    public int getPlayIconInterval() {
        return playIconInterval;
    }

    public void setPlayBannerInterval(int playBannerInterval) {
        this.playBannerInterval = playBannerInterval;
    }

    /**
     * Returns playBannerInterval, 10 by default.
     */
    public int getDefaultInterval() {
        return playBannerInterval;
    }

    public void setAppWallInterval(int appWallInterval) {
        this.appWallInterval = appWallInterval;
    }

    /**
     * Returns appWallInterval, 20 by default.
     */
    public int getAdWallInterval() {
        return appWallInterval;
    }

    public void setRewardInterval(int rewardInterval) {
        this.rewardInterval = rewardInterval;
    }

    /**
     * Returns rewardInterval, 5 by default.
     */
    public int getRewardedInterval() {
        return rewardInterval;
    }

    public void setRetryRequest(int retryRequest) {
        this.retryRequest = retryRequest;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    /**
     * Returns comment, which is null unless setComment ran, so callers must check it.
     */
    public CommentBean getCommentConfig() {
        return comment;
    }

    public void setPlText(String plText) {
        this.plText = plText;
    }

    /**
     * Returns plText.
     */
    public String getDownloadText() {
        return plText;
    }

    public void setCutscenesType(int cutscenesType) {
        this.cutscenesType = cutscenesType;
    }

    /**
     * Returns cutscenesType, 0 until set.
     */
    public int getTransType() {
        return cutscenesType;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    /**
     * Returns backColor, "#FFCD00" by default; colors are hex text and are not validated here.
     */
    public String getTransBgColor() {
        return backColor;
    }

    public void setLoadColor(String loadColor) {
        this.loadColor = loadColor;
    }

    /**
     * Returns loadColor, "#FA0460" by default.
     */
    public String getTransProgColor() {
        return loadColor;
    }

    public void setLoadTextColor(String loadTextColor) {
        this.loadTextColor = loadTextColor;
    }

    public String getLoadTextColor() {
        return loadTextColor;
    }

    public void setLoadBorderColor(String loadBorderColor) {
        this.loadBorderColor = loadBorderColor;
    }

    /**
     * Returns loadBorderColor, "#FFFFFF" by default.
     */
    public String getLoadFrameColor() {
        return loadBorderColor;
    }

    public void setCNodes(ArrayList<Double> cNodes) {
        this.cNodes = cNodes;
    }

    /**
     * Returns cNodes, the same list object passed to setCNodes, or null if it was never set;
     * changes made to it affect this config.
     */
    public ArrayList<Double> getClickNodes() {
        return cNodes;
    }

    public void setDUrls(ArrayList<String> dUrls) {
        this.dUrls = dUrls;
    }

    /**
     * Returns the stored list itself, null until setDUrls runs.
     */
    public ArrayList<String> getDUrls() {
        return dUrls;
    }

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    /**
     * 4 by default.
     */
    public int getPingCount() {
        return pingCount;
    }

    public void setScheduleCycle(int scheduleCycle) {
        this.scheduleCycle = scheduleCycle;
    }

    /**
     * In seconds: the default 5 * 60 is 300.
     */
    public int getScheduleCycle() {
        return scheduleCycle;
    }

    public int getAdType() {
        return adType;
    }

    public boolean isShowPlus() {
        return showPlus;
    }
}
