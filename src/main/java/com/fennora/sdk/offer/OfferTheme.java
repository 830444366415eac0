package com.fennora.sdk.offer;

import android.text.TextUtils;

import com.fennora.sdk.sen.AdSdkManager;

/**
 * Display strings for an offer's theme, each with a hard-coded default. Colors are hex strings
 * such as "#FFD635".
 */
public class OfferTheme {

    private String borderColor ="#666666";
    private String primaryColor = "#132E61";
    private String secondaryColor = "#132E61";
    private String iconUrl = "";
    private String coverUrl = "";
    private String buttonColor = "#FFD635";
    private String appName = "";
    private String rating = "";
    private String description = "";
    private String textColor = "#FFFFFF";
    private String subtitle = "No downloads , Earn";
    private String titleColor = "#132E61";
    private String ctaColor = "#234582";
    private String ctaTextColor = "#FFFFFF";
    private String ctaButtonColor = "#FFD635";
    private String title = "Merge Plane-test";
    private String headline = "";
    private String subtitleColor = "#FFFFFF";
    private String accentColor = "#FFD635";
    private String badgeText = "";
    private String imageUrl = "";

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getPrimaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getCtaColor() {
        return ctaColor;
    }

    public void setCtaColor(String ctaColor) {
        this.ctaColor = ctaColor;
    }

    public String getCtaTextColor() {
        return ctaTextColor;
    }

    public void setCtaTextColor(String ctaTextColor) {
        this.ctaTextColor = ctaTextColor;
    }

    public String getCtaButtonColor() {
        return ctaButtonColor;
    }

    public void setCtaButtonColor(String ctaButtonColor) {
        this.ctaButtonColor = ctaButtonColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getSubtitleColor() {
        return subtitleColor;
    }

    public void setSubtitleColor(String subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    /**
     * The raw value is stored by the setter and resolved on every read, so the result can change
     * once the config becomes ready.
     */
    public String getImageUrl() {
        return resolveUrl(this.imageUrl);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    // Relative URLs are prefixed with the configured base URL once the config is ready.
    private String resolveUrl(String rawUrl) {
        String finalUrl = rawUrl;
        // Null or empty input becomes "".
        if (TextUtils.isEmpty(rawUrl)) {
            finalUrl = "";
        } else {
            // Any value starting with "http", including https, is returned unchanged.
            if (!rawUrl.startsWith("http")) {
                // If the config is not ready or the base is empty, the relative value is returned
                // as given.
                if (AdSdkManager.getInstance().isConfigReady()) {
                    String configBaseUrl = AdSdkManager.getInstance().getConfigVersion();
                    if (!TextUtils.isEmpty(configBaseUrl)) {
                        // Joins with one slash supplied by the base. For example, "a/b" or "a/b/"
                        // plus "img.png" gives "a/b/img.png". A raw value that already starts with
                        // "/" still gets the extra slash when the base lacks one.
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
