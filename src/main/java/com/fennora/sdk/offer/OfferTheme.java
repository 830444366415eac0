/*
 * Holds the display settings of an offer wall as plain strings: hex color codes, image URLs,
 * fonts, texts and a placement id, each starting from a built-in default and replaced through its
 * setter. Setters store the given value as is, with no parsing or null check, so a malformed color
 * string only shows up wherever it is later parsed. Only the currency icon URL is transformed on
 * read: when it is relative and the SDK config is ready, it is joined to a base taken from
 * AdSdkManager, so the same stored value can read differently before and after the config loads.
 */
package com.fennora.sdk.offer;

import android.text.TextUtils;

import com.fennora.sdk.sen.AdSdkManager;

public class OfferTheme {

    /**
     * Colors are kept as "#RRGGBB" text, not as parsed color ints.
     */
    private String unavailableButtonColor ="#666666";
    private String offerEdgeColor = "#132E61";
    private String offerBackColor = "#132E61";
    /**
     * An empty string means no image is set; for the currency icon an empty value reads back as ""
     * through resolveUrl.
     */
    private String subtitleBackgroundUrl = "";
    private String wallBackgroundUrl = "";
    private String offerTitleColor = "#FFD635";
    private String overallFont = "";
    private String placementId = "";
    private String titleFont = "";
    private String subtitleTextColor = "#FFFFFF";
    /**
     * These default texts stay in use until setTitle or setSubtitle replaces them.
     */
    private String subtitle = "No downloads , Earn";
    private String subtitleBackgroundColor = "#132E61";
    private String wallBackgroundColor = "#234582";
    private String offerDescriptionColor = "#FFFFFF";
    private String buttonBackgroundColor = "#FFD635";
    private String title = "Merge Plane-test";
    private String buttonBackgroundUrl = "";
    private String buttonTextColor = "#FFFFFF";
    private String buttonEdgeColor = "#FFD635";
    private String offerBackgroundUrl = "";
    private String currencyIconUrl = "";

    public String getUnavailableButtonColor() {
        return unavailableButtonColor;
    }

    public void setUnavailableButtonColor(String unavailableButtonColor) {
        this.unavailableButtonColor = unavailableButtonColor;
    }

    public void setOfferEdgeColor(String offerEdgeColor) {
        this.offerEdgeColor = offerEdgeColor;
    }

    public String getOfferBackColor() {
        return offerBackColor;
    }

    public void setOfferBackColor(String offerBackColor) {
        this.offerBackColor = offerBackColor;
    }

    public String getSubtitleBackgroundUrl() {
        return subtitleBackgroundUrl;
    }

    public void setSubtitleBackgroundUrl(String subtitleBackgroundUrl) {
        this.subtitleBackgroundUrl = subtitleBackgroundUrl;
    }

    public String getWallBackgroundUrl() {
        return wallBackgroundUrl;
    }

    public void setWallBackgroundUrl(String wallBackgroundUrl) {
        this.wallBackgroundUrl = wallBackgroundUrl;
    }

    public String getOfferTitleColor() {
        return offerTitleColor;
    }

    public void setOfferTitleColor(String offerTitleColor) {
        this.offerTitleColor = offerTitleColor;
    }

    public void setOverallFont(String overallFont) {
        this.overallFont = overallFont;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setTitleFont(String titleFont) {
        this.titleFont = titleFont;
    }

    public String getSubtitleTextColor() {
        return subtitleTextColor;
    }

    public void setSubtitleTextColor(String subtitleTextColor) {
        this.subtitleTextColor = subtitleTextColor;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitleBackgroundColor() {
        return subtitleBackgroundColor;
    }

    public void setSubtitleBackgroundColor(String subtitleBackgroundColor) {
        this.subtitleBackgroundColor = subtitleBackgroundColor;
    }

    public String getWallBackgroundColor() {
        return wallBackgroundColor;
    }

    public void setWallBackgroundColor(String wallBackgroundColor) {
        this.wallBackgroundColor = wallBackgroundColor;
    }

    public String getOfferDescriptionColor() {
        return offerDescriptionColor;
    }

    public void setOfferDescriptionColor(String offerDescriptionColor) {
        this.offerDescriptionColor = offerDescriptionColor;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public void setButtonBackgroundColor(String buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setButtonBackgroundUrl(String buttonBackgroundUrl) {
        this.buttonBackgroundUrl = buttonBackgroundUrl;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public void setButtonEdgeColor(String buttonEdgeColor) {
        this.buttonEdgeColor = buttonEdgeColor;
    }

    public void setOfferBackgroundUrl(String offerBackgroundUrl) {
        this.offerBackgroundUrl = offerBackgroundUrl;
    }

    /**
     * Resolved on every call rather than once in the setter, so the result follows the config
     * state at read time.
     */
    public String getCurrencyIconUrl() {
        return resolveUrl(this.currencyIconUrl);
    }

    public void setCurrencyIconUrl(String currencyIconUrl) {
        this.currencyIconUrl = currencyIconUrl;
    }

    // Relative URLs are prefixed with the configured base URL once the config is ready.
    private String resolveUrl(String rawUrl) {
        // Worked example: rawUrl "icons/coin.png" with base "cfg" becomes "cfg/icons/coin.png",
        // and with base "cfg/" it is also "cfg/icons/coin.png".
        String finalUrl = rawUrl;
        // Both null and "" map to "", so callers never get null from here.
        if (TextUtils.isEmpty(rawUrl)) {
            finalUrl = "";
        } else {
            // Any value starting with "http", which covers both the http and https schemes, is
            // returned unchanged.
            if (!rawUrl.startsWith("http")) {
                // Before the config is ready a relative value is returned unchanged rather than
                // failing.
                if (AdSdkManager.getInstance().isConfigReady()) {
                    // The base is whatever getConfigVersion returns; an empty one leaves the
                    // relative value as it is.
                    String configBaseUrl = AdSdkManager.getInstance().getConfigVersion();
                    if (!TextUtils.isEmpty(configBaseUrl)) {
                        // A slash is inserted only when the base does not already end with one.
                        if (configBaseUrl.endsWith("/")) {
                            finalUrl = configBaseUrl + finalUrl;
                        } else {
                            finalUrl = configBaseUrl + "/" + finalUrl;
                        }
                    }
                }
            }
        }
        return finalUrl;
    }

}
