/*
 * Builds the endpoint URLs the SDK calls, from three configurable roots (ad, data, crash) plus
 * fixed content-delivery and sync hosts. Each configurable root is read fresh on every call from
 * the `OfferConfig` held by `AdSdkManager`'s config, so URLs follow whatever the last parsed offer
 * configuration supplied. The roots fall back to built-in hosts when that config or its
 * `OfferConfig` is still absent. The public getters only append a fixed path to the matching root.
 */
package com.fennora.sdk.net;

import com.fennora.sdk.sen.AdSdkManager;

public class ApiUrls {
    /**
     * Uses the ad root from `OfferConfig` only when both the SDK config and its `OfferConfig`
     * exist; otherwise it uses the built-in ad host with a trailing slash. The `OfferConfig` value
     * is whatever `OfferParser` stored from `ad_url`, whose own default is that same host.
     */
    private static String getAdRootUrl() {
        return (AdSdkManager.getInstance().getConfig() != null && (AdSdkManager.getInstance().getConfig().getOfferConfig() != null)
                ? AdSdkManager.getInstance().getConfig().getOfferConfig().getAdUrl() : ("http://ad.adnetwork.example" + "/"));

    }

    private static String getMaterialRootUrl() {
        return "http://cdn.adnetwork.example" + "/media/developer/android/";
    }

    public static String getConfigUrl(String adSdkId, String version) {
        return getMaterialRootUrl() + adSdkId + "/config/" + "v" + version + ".json";
    }

    public static String getIgeDistUrl() {
        return getAdRootUrl() + "/igedist3";
    }

    /**
     * Same null guard as the ad root; the value comes from `OfferConfig.getDataUrl`, which
     * `OfferParser` fills from `data_url`.
     */
    private static String getDataRootUrl() {
        return (AdSdkManager.getInstance().getConfig() != null && (AdSdkManager.getInstance().getConfig().getOfferConfig() != null)
                ? AdSdkManager.getInstance().getConfig().getOfferConfig().getDataUrl() : ("http://data.adnetwork.example" + "/"));
    }

    public static String getOfferUrl() {
        return getAdRootUrl() + "/v4/getoffer";
    }

    public static String getOfferUrlSecondary() {
        return getAdRootUrl() + "/v4/getoffer";
    }

    public static String getEventUrl() {
        return getDataRootUrl() + "/event";
    }

    public static String getInitOfferUrl() {
        return getAdRootUrl() + "/initoffer";
    }

    public static String getDeviceUrl() {
        return getDataRootUrl() + "/device";
    }

    public static String getBonusUrl() {
        return getDataRootUrl() + "/bonus";
    }

    public static String getRenderedUrl() {
        return getDataRootUrl() + "/rendered";
    }

    public static String getViewedUrl() {
        return getDataRootUrl() + "/viewed";
    }

    public static String getCheckFgeUrl() {
        return getAdRootUrl() + "/checkfge";
    }

    public static String getInterruptUrl() {
        return getDataRootUrl() + "/v2/interrupt";
    }

    public static String getWallCreativeUrl() {
        return getAdRootUrl() + "/wallcreative";
    }

    public static String getInstallWholeUrl() {
        return getDataRootUrl() + "/install/whole";
    }

    public static String getInstallIncrementalUrl() {
        return getDataRootUrl() + "/install/incremental";
    }

    /**
     * Same guard again, with the `OfferConfig` value coming from `c_url`; its fallback host has no
     * trailing slash.
     */
    private static String getCrashRootUrl() {
        return (AdSdkManager.getInstance().getConfig() != null && (AdSdkManager.getInstance().getConfig().getOfferConfig() != null)
                ? AdSdkManager.getInstance().getConfig().getOfferConfig().getCrashUrl() : ("http://crash.adnetwork.example"));
    }

    /**
     * `appTitle` is inserted as a raw path segment; "Game" gives the crash root followed by
     * `/v4/Game/crash.php`.
     */
    public static String getCrashUrl(String appTitle) {
        return getCrashRootUrl() + "/v4/" + appTitle + "/crash.php";
    }

    /**
     * Fixed host and path, independent of any loaded configuration.
     */
    public static String getSyncDataUrl() {
        return "http://tad.adnetwork.example" + "/sync_data";
    }
}
