/*
 * Mutable holder for one click's details: the source, the press and release coordinates, a cost,
 * and flags about the lead video and playback state. Every value is text, stored exactly as
 * callers format it, and nothing checks that a value is numeric or present.
 */
package com.fennora.sdk.model;

/**
 * Touch and playback details sent with a click.
 */
public class ClickInfo {
    private String source;
    /**
     * Release coordinates, as text.
     */
    private String upX;
    private String upY;
    /**
     * Press coordinates, as text; with upX and upY they give both ends of the touch.
     */
    private String downX;
    private String downY;
    /**
     * Cost is text; no unit is fixed here.
     */
    private String cost;
    private String extraFlag;
    private String leadVideoReady;
    private String leadVideoFlag;
    private String playState;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUpX() {
        return upX;
    }

    public void setUpX(String upX) {
        this.upX = upX;
    }

    public void setUpY(String upY) {
        this.upY = upY;
    }

    public String getDownX() {
        return downX;
    }

    public void setDownX(String downX) {
        this.downX = downX;
    }

    public String getDownY() {
        return downY;
    }

    public void setDownY(String downY) {
        this.downY = downY;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setExtraFlag(String extraFlag) {
        this.extraFlag = extraFlag;
    }

    public void setLeadVideoReady(String leadVideoReady) {
        this.leadVideoReady = leadVideoReady;
    }

    public void setLeadVideoFlag(String leadVideoFlag) {
        this.leadVideoFlag = leadVideoFlag;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }
}
