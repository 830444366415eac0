/*
 * Mutable record of an offer row: ids, source url, version, download status, precache and
 * lead-video paths, plus an int id, an update time and sizes. All values are set and read through
 * getters and setters with no checks.
 */
package com.fennora.sdk.model;

public class OfferRecord {
    private String campaignid; //campaignId
    private String creativeid; //creativeId
    private String srcUrl;  //源地址
    private String version; //该creativeid的版本号
    private int statusDownload; //下载结果
    private String precachePath;
    /**
     * -1 until set, the same default that CachedOffer uses.
     */
    private int offerType = -1;
    private String leadVideoPath;
    private int id;
    /**
     * Held as a String, unlike CachedOffer's long timestamps.
     */
    private String updateTime;
    /**
     * Sizes default to null here, whereas CachedOffer's start as "0".
     */
    private String appSize;
    private String leadVideoSize;


    public int getOfferType() {
        return offerType;
    }

    public void setOfferType(int offerType) {
        this.offerType = offerType;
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

    public String getCampaignid() {
        return campaignid;
    }

    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }

    /**
     * The parameter is named cachePath, but it writes precachePath.
     */
    public void setPrecachePath(String cachePath) {
        this.precachePath = cachePath;
    }

    public String getPrecachePath() {
        return precachePath;
    }

    public int getStatusDownload() {
        return statusDownload;
    }

    public void setStatusDownload(int statusDownload) {
        this.statusDownload = statusDownload;
    }

    public void setCreativeid(String creativeid) {
        this.creativeid = creativeid;
    }

    public String getLeadVideoPath() {
        return leadVideoPath;
    }

    public void setLeadVideoPath(String path) {
        this.leadVideoPath = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getLeadVideoSize() {
        return leadVideoSize;
    }

    public void setLeadVideoSize(String leadVideoSize) {
        this.leadVideoSize = leadVideoSize;
    }
}
