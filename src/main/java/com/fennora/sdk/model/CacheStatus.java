/*
 * Mutable holder for one cached image row, with all four values kept as strings and never parsed.
 * The two time fields are set independently and stay null until their setters run.
 */
package com.fennora.sdk.model;

/**
 * A cached cover/icon row (LocalIcon table).
 */
public class CacheStatus {
    private String srcUrl;
    /**
     * Local copy of the image at srcUrl.
     */
    private String coverPath;
    private String createTime;
    private String updateTime; //epoch ms as text

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
