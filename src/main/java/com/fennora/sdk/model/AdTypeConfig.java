/*
 * Mutable holder filled by setters; each getter returns the field its setter wrote, even where the
 * names differ.
 */
package com.fennora.sdk.model;

/**
 * One "appwall_ani" entry: the coin page used by a wall coin mode (appwall_animation_type).
 */
public class AdTypeConfig {
    private int animationType;
    private String coinUrl;
    private String coinMd5;

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    /**
     * Returns animationType, 0 until setAnimationType runs.
     */
    public int getTypeId() {
        return animationType;
    }

    public void setCoinUrl(String coinUrl) {
        this.coinUrl = coinUrl;
    }

    /**
     * Returns coinUrl as stored.
     */
    public String getCoinH5Url() {
        return coinUrl;
    }

    public void setCoinMd5(String coinMd5) {
        this.coinMd5 = coinMd5;
    }

    /**
     * Returns coinMd5 unchanged; nothing here checks it against the page.
     */
    public String getCoinH5Md5() {
        return coinMd5;
    }
}
