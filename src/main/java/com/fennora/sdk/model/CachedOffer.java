/*
 * Serializable, mutable record of one delivered ad's cache state: its ids, source url, version,
 * timestamps, file paths, sizes and download status for the creative and its lead video. It is
 * only getters and setters, with no checks on any value.
 */
package com.fennora.sdk.model;

import java.io.Serializable;

/**
 * 投递的AD的缓存信息
 */

public class CachedOffer implements Serializable {

    /**
     * The STATUS_ constants name download and unzip outcomes; STATUS_DOWN_SUC is 0, the int
     * default, so an offer whose download status was never set reads as a successful download.
     */
    public static final int STATUS_DOWN_SUC = 0;
    public static final int STATUS_DOWN_FAIL = 1;
    public static final int STATUS_DOWN_PENDING = 2;
    public static final int STATUS_DOWN_DOWNING = 3;
    public static final int STATUS_UNZIP_MD5_FAIL = 4;

    private String campaignid; //campaignId
    private String creativeid; //creativeId
    private String srcUrl;  //源地址
    private String version; //该creativeid的版本号
    /**
     * Timestamps are kept as longs, while OfferRecord keeps its update time as a String.
     */
    private long stampUpdate; //更新时间
    private long stampCreate; //创建时间
    private int statusDownload; //下载结果
    private String cachePath;
    private String precachePath;
    /**
     * Stays -1 until setOfferType is called.
     */
    private int offerType=-1; //广告样式
    /**
     * Sizes are kept as strings and start as "0" rather than null, so callers reading them before
     * a set get "0".
     */
    private String app_size="0";
    private String ige_leadvideo_filesize="0";
    private String leadVideoPath;
    /**
     * Also starts at 0, which equals STATUS_DOWN_SUC.
     */
    private int statusDownloadLeadVideo;

    public int getStatusDownloadLeadVideo() {
        return statusDownloadLeadVideo;
    }

    public void setStatusDownloadLeadVideo(int statusDownloadLeadVideo) {
        this.statusDownloadLeadVideo = statusDownloadLeadVideo;
    }

    public String getIge_leadvideo_filesize() {
        return ige_leadvideo_filesize;
    }

    /**
     * The parameter name differs from the field, but it writes ige_leadvideo_filesize.
     */
    public void setIge_leadvideo_filesize(String ige_leadvideo_size) {
        this.ige_leadvideo_filesize = ige_leadvideo_size;
    }

    public String getLeadVideoPath() {
        return leadVideoPath;
    }

    public void setLeadVideoPath(String leadVideoPath) {
        this.leadVideoPath = leadVideoPath;
    }

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public int getOfferType() {
        return offerType;
    }

    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }

    public String getCampaignid() {
        return campaignid;
    }

    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }

    public String getCreativeid() {
        return creativeid;
    }

    public void setCreativeid(String creativeid) {
        this.creativeid = creativeid;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getStampUpdate() {
        return stampUpdate;
    }

    public void setStampUpdate(long stampUpdate) {
        this.stampUpdate = stampUpdate;
    }

    public long getStampCreate() {
        return stampCreate;
    }

    public void setStampCreate(long stampCreate) {
        this.stampCreate = stampCreate;
    }

    public int getStatusDownload() {
        return statusDownload;
    }

    public void setStatusDownload(int statusDownload) {
        this.statusDownload = statusDownload;
    }

    public String getPrecachePath() {
        return precachePath;
    }

    public void setPrecachePath(String precachePath) {
        this.precachePath = precachePath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }
}
