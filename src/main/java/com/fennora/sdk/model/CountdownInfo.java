/*
 * Holds one placement's settings. The constructor fixes the id, type, switch, flags, wall timings
 * and cap, and animation and play icon values are added later through setters whose names differ
 * from their fields. isCapped folds the cap's presence and its enabled flag together, so callers
 * need not check for a null cap. Play icon text values are stored as given and never parsed.
 */
package com.fennora.sdk.model;

/**
 * One placement of the config ("pids" entry).
 */
public class CountdownInfo {
    private String placementId;
    private String placementType; //pid_type
    private String tSwitchType;
    /**
     * Fixed at construction; no setter changes it.
     */
    private boolean enabled;
    private boolean showReward;
    private String wallType; //appwall_type
    private int delaySeconds; //close_delay_time
    private int closeDelaySeconds; //wall_close_time
    /**
     * May be null; isCapped allows for that, but getFrequencyCap returns it as is.
     */
    private FrequencyCap frequencyCap;
    private int animationType; //appwall_animation_type
    private int styleType = 1; //play_icon_style_type
    private int displayType; //playicon_animation
    private String playIconH5;
    private String playIconMd5;
    private String playIconVersion;
    private String playIconObj;

    /**
     * Argument order matters: delaySeconds (close_delay_time) comes before wallCloseSeconds
     * (wall_close_time), which lands in closeDelaySeconds, and swapping the two ints still
     * compiles.
     */
    public CountdownInfo(String placementId, String placementType, String tSwitchType, boolean enabled, boolean showReward,
                         String wallType, int delaySeconds, int wallCloseSeconds, FrequencyCap cap) {
        this.placementId = placementId;
        this.placementType = placementType;
        this.tSwitchType = tSwitchType;
        this.enabled = enabled;
        this.showReward = showReward;
        this.wallType = wallType;
        this.delaySeconds = delaySeconds;
        this.closeDelaySeconds = wallCloseSeconds;
        this.frequencyCap = cap;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPlacementType() {
        return placementType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public FrequencyCap getFrequencyCap() {
        return frequencyCap;
    }

    /**
     * False for a null cap as well as a disabled one; for example, a cap built with
     * setLimit(false, PER_DAY, 3) is not capped, even though its count is 3.
     */
    public boolean isCapped() {
        return frequencyCap != null && frequencyCap.isEnabled();
    }

    public String getWallType() {
        return wallType;
    }

    /**
     * 0 until setAnimationType runs.
     */
    public int getAnimationType() {
        return animationType;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    /**
     * Returns the wallCloseSeconds constructor value (wall_close_time), not close_delay_time.
     */
    public int getCloseDelaySeconds() {
        return closeDelaySeconds;
    }

    /**
     * Returns the delaySeconds constructor value (close_delay_time).
     */
    public int getDelaySeconds() {
        return delaySeconds;
    }

    public int getStyleType() {
        return styleType;
    }

    /**
     * Writes styleType, which getStyleType reads back; it stays 1 if this is never called.
     */
    public void setPlayIconStyleType(int styleType) {
        this.styleType = styleType;
    }

    public int getDisplayType() {
        return displayType;
    }

    /**
     * Writes displayType, which getDisplayType reads back; it is 0 until then.
     */
    public void setPlayIconAnimation(int displayType) {
        this.displayType = displayType;
    }

    public String getPlayIconH5() {
        return playIconH5;
    }

    public void setPlayIconH5(String playIconH5) {
        this.playIconH5 = playIconH5;
    }

    public String getPlayIconMd5() {
        return playIconMd5;
    }

    public void setPlayIconMd5(String playIconMd5) {
        this.playIconMd5 = playIconMd5;
    }

    public String getPlayIconVersion() {
        return playIconVersion;
    }

    public void setPlayIconVersion(String playIconVersion) {
        this.playIconVersion = playIconVersion;
    }

    public String getPlayIconObj() {
        return playIconObj;
    }

    /**
     * Stores the play icon JSON text as given; it is not parsed here.
     */
    public void setPlayIconJson(String playIconObj) {
        this.playIconObj = playIconObj;
    }
}
